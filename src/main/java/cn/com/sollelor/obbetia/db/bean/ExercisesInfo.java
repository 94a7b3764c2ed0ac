package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 练习题信息（ExerciseList 的 add/del/mod 列表项）。
 * No present code reads an entry's fields, so none are declared; Gson skips the keys.
 */
public class ExercisesInfo implements Serializable {

}
