package cn.com.sollelor.obbetia.question;

/**
 * 题目基类：题干、关键词、所属词汇和级别，以及用户的作答状态。getQuestionType 返回
 * WinnyUtils.QUESTOIN_TYPE_* 中的题型；getQuestion_type 是出题方向（见 QuestionSelection）。
 */
public abstract class QuestionBase {
	private String question;
	private String keyWord;
	private long vocab_id;
	private int level_id;
	private int question_type;
	private String chooseAnswer;
	private boolean answerCorrect;
	private boolean answeredStatus;

	public abstract int getQuestionType();

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public long getVocab_id() {
		return vocab_id;
	}

	public void setVocab_id(long vocab_id) {
		this.vocab_id = vocab_id;
	}

	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public int getQuestion_type() {
		return question_type;
	}

	public void setQuestion_type(int question_type) {
		this.question_type = question_type;
	}

	public String getChooseAnswer() {
		return chooseAnswer;
	}

	public void setChooseAnswer(String chooseAnswer) {
		this.chooseAnswer = chooseAnswer;
	}

	public boolean isAnswerCorrect() {
		return answerCorrect;
	}

	public void setAnswerCorrect(boolean answerCorrect) {
		this.answerCorrect = answerCorrect;
	}

	/**
	 * true once the question has been answered and left; it is then only shown again from the
	 * history, with the chosen and the correct answer marked.
	 */
	public boolean getAnsweredStatus() {
		return answeredStatus;
	}

	public void setAnsweredStatus(boolean answeredStatus) {
		this.answeredStatus = answeredStatus;
	}
}
