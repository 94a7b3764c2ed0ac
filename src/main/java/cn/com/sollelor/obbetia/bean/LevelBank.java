/*
 * Public-field record of one level. The isChoose selection flag starts false.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/** @category 级别信息 */
public class LevelBank implements Serializable
{
    public int    lang_id;
    public int    level_id;
    public String add_time;
    public String level_name;
    public String description;
    public int    level_count;
    
    public boolean isChoose;
}
