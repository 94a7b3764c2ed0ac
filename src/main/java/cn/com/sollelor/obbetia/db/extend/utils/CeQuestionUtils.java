/*
 * Chooses the next question for practice or review, with fallbacks. Standard mode tries a training
 * record from CeAnalyseUtils unless that class reports a new-question verdict, then tries a new
 * word from VocabDBUtil, and finally uses QuestionSelection.getCeDemo(). Review mode asks
 * CeAnalyseUtils for a review question and falls back to the same demo selection. Each step is
 * logged, together with the elapsed milliseconds.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.question.QuestionSelection;
import cn.com.sollelor.obbetia.utils.LogUtils;

import com.obbetia.vocab.db.VocabDBUtil;

public class CeQuestionUtils
{
	public static QuestionSelection getQuestionSelection()
	{
		QuestionSelection qs = null;
		LogUtils.printLoge_q("thread:" + Thread.currentThread().getName());
		long l = System.currentTimeMillis();
		// When isVerdictNewQuestion returns true, the training lookup is skipped and qs stays
		// null, so control goes straight to the new-vocab branch.
		if (!CeAnalyseUtils.isVerdictNewQuestion(AppContext.getInstance()))
		{
			LogUtils.printLoge_q("开始获取：训练题库信息.....");
			qs = CeAnalyseUtils.queryForTrainRecord();
		}
		if (qs != null)
		{
			print_qs("【标准模式下,训练题库信息】", qs);
			LogUtils.printLoge_q("耗时:" + (System.currentTimeMillis() - l));
		}
		else
		{
			// Reached both when the training lookup returned null and when it was skipped.
			qs = VocabDBUtil.fetchNewVocab();
			if (qs != null)
			{
				print_qs("【标准模式下,新获取题库信息】", qs);
			}
			else
			{
				LogUtils.printLoge_q("【标准模式下,新获取题库信息】,qs:" + qs);
			}
			// This last resort runs only when both the training and new-vocab lookups returned
			// null.
			if (qs == null)
			{
				qs = QuestionSelection.getCeDemo();
				LogUtils.printLoge_q("获取默认的词库信息...");
			}
			LogUtils.printLoge_q("耗时:" + (System.currentTimeMillis() - l));
		}
		return qs;
	}

	public static QuestionSelection getReviewQuestionSelection()
	{
		QuestionSelection qs = null;
		long l = System.currentTimeMillis();
		try
		{
			// Any exception is caught and logged, and qs stays null, which sends control to the
			// demo fallback below.
			qs = CeAnalyseUtils.getReviewTrainQuestion();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (qs != null)
		{
			print_qs("【复习模式下,获取训练题目】", qs);
		}
		else
		{
			LogUtils.printLoge_HQX("【复习模式下,获取训练题目】,qs:" + qs);
		}
		if (qs == null)
		{
			qs = QuestionSelection.getCeDemo();
			LogUtils.printLoge_q("获取默认的词库信息...");
		}
		LogUtils.printLoge_q("耗时:" + (System.currentTimeMillis() - l));
		return qs;
	}
	
	/**
	 * Dereferences qs without a check; both callers invoke it only after testing qs != null.
	 */
	private static void print_qs(String tag,QuestionSelection qs){
		LogUtils.printLoge_q(tag+"question:" + qs.getQuestion() + ",A:" + qs.getAnswerA() + ",B:" + qs.getAnswerB() + ",C:"
				+ qs.getAnswerC() + ",D:" + qs.getAnswerD() + ",答案:" + qs.getCorrectAnswer() + ",w_type:"
				+ qs.getW_type() + ",题库类型:" + qs.getQuestionType() + ",语种ID:" + qs.getLang_id() + ",级别ID:"
				+ qs.getLevel_id() + ",意思ID:" + qs.getMeaning_id() + ",词汇ID:" + qs.getVocab_id() + ",keyword:" + qs.getKeyWord() + ",isNew:" + qs.getSelectionNew()
				+ ",score:" + qs.getScore());
	}

	public static int getReviewCount()
	{
		return CeAnalyseUtils.getReviewCount();
	}

}
