package cn.com.sollelor.obbetia.req;

import cn.com.sollelor.obbetia.bean.PkAnswerInfo;
import cn.com.sollelor.obbetia.bean.PkCompoundData;
import cn.com.sollelor.obbetia.bean.PkPlayerInfo;
import cn.com.sollelor.obbetia.bean.PkQuestionInfo;
import cn.com.sollelor.obbetia.result.PKUserResult;
import cn.com.sollelor.obbetia.result.PkUserDetailInfo;
import cn.com.sollelor.obbetia.result.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传一局PK的结果（/ws/data/pk/info/upload 的数组项，离线时存入 ce_pk_info_json）。
 * Same shape as PkInfoRsp: the left player is the defier, the right one the challenger. A pk_id of
 * 0 or less is a new challenge; leave_msg is the message of the player who uploads.
 */
public class PkInfoReq implements Serializable {

	private long pk_id;
	private List<Question> questions;
	private PkUserDetailInfo defier;
	private PkUserDetailInfo challenger;
	private String leave_msg;

	public long getPk_id() {
		return pk_id;
	}

	public void setPk_id(long pk_id) {
		this.pk_id = pk_id;
	}

	public PkUserDetailInfo getDefier() {
		return defier;
	}

	public PkUserDetailInfo getChallenger() {
		return challenger;
	}

	public void setLeaveMsg(String leave_msg) {
		this.leave_msg = leave_msg;
	}

	/**
	 * The reverse of CePkAnalyseUtils' PkInfoRsp conversion: the players' totals become score and
	 * consuming_time, and each answer list becomes that side's results.
	 */
	public static PkInfoReq convert(PkCompoundData data) {
		PkInfoReq req = new PkInfoReq();
		req.pk_id = data.lPkID;
		req.questions = new ArrayList<Question>();
		for (PkQuestionInfo pqi : data.listQuesiton) {
			Question q = new Question();
			q.setQ_id(pqi.strQuestionID);
			q.setQuestion(pqi.strQuestion);
			q.setAnswer_a(pqi.strAnswerA);
			q.setAnswer_b(pqi.strAnswerB);
			q.setAnswer_c(pqi.strAnswerC);
			q.setAnswer_d(pqi.strAnswerD);
			q.setCorrect_answer(pqi.strCorrectAnswer);
			q.setLimit_time(pqi.nLimitSec);
			req.questions.add(q);
		}
		req.defier = convert(data.playerLeft, data.listAnswerLeft);
		req.challenger = convert(data.playerRight, data.listAnswerRight);
		return req;
	}

	private static PkUserDetailInfo convert(PkPlayerInfo player, List<PkAnswerInfo> answers) {
		PkUserDetailInfo info = new PkUserDetailInfo();
		info.setUser_id(player.strUserID);
		info.setUsername(player.strUsername);
		info.setNickname(player.strNickname);
		info.setAvatar(player.strAvatarUrl);
		info.setScore(player.nTotalScore);
		info.setConsuming_time(player.nTotalTime);
		List<PKUserResult> results = new ArrayList<PKUserResult>();
		for (PkAnswerInfo pai : answers) {
			PKUserResult r = new PKUserResult();
			r.setQ_id(pai.qId);
			r.setSel_answer(pai.strAnswer);
			r.setHit(pai.nResult);
			r.setConsuming_time((int) pai.nConsueTime);
			r.setScore((int) pai.nScore);
			results.add(r);
		}
		info.setResults(results);
		return info;
	}
}
