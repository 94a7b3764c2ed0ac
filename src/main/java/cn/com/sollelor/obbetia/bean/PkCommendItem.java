/*
 * Public-field record of one PK entry with the challenger's username, nickname and avatar. The
 * constructor sets the ids to 0 and every string to empty rather than null.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class PkCommendItem implements Serializable {

public int    pk_id;
public int    user_id;
public String defier_username;
public String defier_nickname;
public String defier_avatar;
public String pk_time;

public PkCommendItem()
{
  pk_id          = 0;
  user_id       = 0;
  defier_username = "";
  defier_nickname = "";
  defier_avatar  = "";
  pk_time        = "";
}
}
