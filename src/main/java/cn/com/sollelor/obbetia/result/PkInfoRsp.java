/*
 * A Result subtype for a single PK in detail. It has the same id and time fields as PkInfo, but
 * each side is a PkUserDetailInfo and the question list is included. The setters store references
 * as given, and nothing checks that both sides or the questions are present.
 */
package cn.com.sollelor.obbetia.result;

import java.util.List;

public class PkInfoRsp extends Result {
    private long pk_id;
    /**
     * A list of Question objects stored by reference; null until setQuestions is called.
     */
    private List<Question> questions;
    /**
     * The detailed counterpart of PkInfo's defier, paired with defy_time.
     */
    private PkUserDetailInfo defier;
    private PkUserDetailInfo challenger;
    private String defy_time;       // 发出PK的时间
    private String challenge_time;  // 挑战时间

    public long getPk_id() {
        return pk_id;
    }

    public void setPk_id(long pk_id) {
        this.pk_id = pk_id;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public PkUserDetailInfo getDefier() {
        return defier;
    }

    public void setDefier(PkUserDetailInfo defier) {
        this.defier = defier;
    }

    public PkUserDetailInfo getChallenger() {
        return challenger;
    }

    public void setChallenger(PkUserDetailInfo challenger) {
        this.challenger = challenger;
    }

    public String getDefy_time() {
        return defy_time;
    }

    public void setDefy_time(String defy_time) {
        this.defy_time = defy_time;
    }

    public String getChallenge_time() {
        return challenge_time;
    }

    public void setChallenge_time(String challenge_time) {
        this.challenge_time = challenge_time;
    }
}
