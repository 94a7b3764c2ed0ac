/*
 * A plain holder for one PK between two users: a long id, defier and challenger as PkUserInfo, and
 * the two times as unparsed Strings. The fields start as 0 or null until they are set.
 */
package cn.com.sollelor.obbetia.result;

public class PkInfo {
    private long pk_id;             // PK的唯一标识(long类型)
    /**
     * The other side from challenger; its time is held in defy_time.
     */
    private PkUserInfo defier;
    private PkUserInfo challenger;   // PK挑战者
    private String defy_time;       // 发出PK的时间
    private String challenge_time;  // 挑战时间

    public long getPk_id() {
        return pk_id;
    }
    public void setPk_id(long pk_id) {
        this.pk_id = pk_id;
    }
    public PkUserInfo getDefier() {
        return defier;
    }
    public void setDefier(PkUserInfo defier) {
        this.defier = defier;
    }
    public PkUserInfo getChallenger() {
        return challenger;
    }
    public void setChallenger(PkUserInfo challenger) {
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
