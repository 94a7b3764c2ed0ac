/*
 * Similar to PkCommendItem but with a single nickname and avatar. The constructor sets the ids to
 * 0 and every string to empty.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class PkCommendUserInfo implements Serializable {

  public int    pk_id;
  public int    user_id;
  public String nickname;
  public String avatar;
  public String pk_time;

  public PkCommendUserInfo()
  {
    pk_id          = 0;
    user_id       = 0;
    nickname       = "";
    avatar        = "";
    pk_time        = "";
  }
}
