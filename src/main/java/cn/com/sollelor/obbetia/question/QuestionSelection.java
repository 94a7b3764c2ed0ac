package cn.com.sollelor.obbetia.question;

import cn.com.sollelor.obbetia.WinnyUtils;

/**
 * 单词选择题：一个词义（meaning_id）出一道四选一。question_type 1 显示单词和音标，选项是
 * "词性+释义"；0（VocabDBUtil）和 2（CeAnalyseUtils）显示"词性+释义"，选项是单词。
 * correctAnswer 必须与其中一个选项完全相同。
 */
public class QuestionSelection extends QuestionBase {
	private int lang_id;
	private long meaning_id;
	private int w_type;
	private String w_text;
	private String phonetics;
	private String property;
	private String meaning;
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	private String correctAnswer;
	/** 记忆评分，0 到 3 星 */
	private int score;
	/** 1：今天新出的词，计入每日新题数；0：训练记录或复习中再出的题 */
	private int selectionNew;

	@Override
	public int getQuestionType() {
		return WinnyUtils.QUESTOIN_TYPE_SELECTION;
	}

	/**
	 * 题目按词义区分，与记忆评分表的 meaning_id 一致。
	 */
	public String getID() {
		return String.valueOf(meaning_id);
	}

	public int getLevel() {
		return getLevel_id();
	}

	public int getType() {
		return getQuestion_type();
	}

	/**
	 * 词性标签，如 "n."。
	 */
	public String getTag() {
		return property;
	}

	/**
	 * true when the options are words (the meaning is shown), false when they are meanings.
	 */
	public boolean isSelectionWord() {
		return getQuestion_type() != 1;
	}

	/**
	 * 没有词库时显示的示例题（英译中）。每次返回新对象，调用方会写入作答状态。各 id 为 0，
	 * 不与词库中的任何词义对应。
	 */
	public static QuestionSelection getCeDemo() {
		QuestionSelection qs = new QuestionSelection();
		qs.setLang_id(1);
		qs.setW_type(1);
		qs.setW_text("abandon");
		qs.setKeyWord("abandon");
		qs.setPhonetics("[əˈbændən]");
		qs.setProperty("v.");
		qs.setMeaning("放弃；抛弃");
		qs.setQuestion("abandon\n[əˈbændən]");
		qs.setAnswerA("n.能力；才能");
		qs.setAnswerB("v.放弃；抛弃");
		qs.setAnswerC("adj.准确的；精确的");
		qs.setAnswerD("v.维持；保养");
		qs.setCorrectAnswer("v.放弃；抛弃");
		qs.setQuestion_type(1);
		return qs;
	}

	public int getLang_id() {
		return lang_id;
	}

	public void setLang_id(int lang_id) {
		this.lang_id = lang_id;
	}

	public long getMeaning_id() {
		return meaning_id;
	}

	public void setMeaning_id(long meaning_id) {
		this.meaning_id = meaning_id;
	}

	public int getW_type() {
		return w_type;
	}

	public void setW_type(int w_type) {
		this.w_type = w_type;
	}

	public String getW_text() {
		return w_text;
	}

	public void setW_text(String w_text) {
		this.w_text = w_text;
	}

	public String getPhonetics() {
		return phonetics;
	}

	public void setPhonetics(String phonetics) {
		this.phonetics = phonetics;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public String getAnswerA() {
		return answerA;
	}

	public void setAnswerA(String answerA) {
		this.answerA = answerA;
	}

	public String getAnswerB() {
		return answerB;
	}

	public void setAnswerB(String answerB) {
		this.answerB = answerB;
	}

	public String getAnswerC() {
		return answerC;
	}

	public void setAnswerC(String answerC) {
		this.answerC = answerC;
	}

	public String getAnswerD() {
		return answerD;
	}

	public void setAnswerD(String answerD) {
		this.answerD = answerD;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSelectionNew() {
		return selectionNew;
	}

	public void setSelectionNew(int selectionNew) {
		this.selectionNew = selectionNew;
	}
}
