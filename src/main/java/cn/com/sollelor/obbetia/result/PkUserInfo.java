package cn.com.sollelor.obbetia.result;

import org.json.JSONObject;

/**
 * PK 一方的用户信息：PK 列表（PkInfo 的 defier/challenger，由 Gson 填充）和学习圈 PK 动态
 * （feed_content 的 defier/challenger，由 parse 读取）共用。right_num/wrong_num 只在动态中出现。
 */
public class PkUserInfo {
        public String nickname;
        public String username;
        public long user_id;
        public String avatar;
        public int score;
        public String leave_msg;
        public int right_num;  //抢答题目数
        public int wrong_num;
        
        public static PkUserInfo parse(JSONObject jObject) {
            PkUserInfo pui = null;
            if (jObject == null) {
                return null;
            }

            pui = new PkUserInfo();
            pui.nickname = jObject.optString("nickname");
            pui.username = jObject.optString("username");
            pui.user_id = jObject.optLong("user_id");
            pui.avatar = jObject.optString("avatar");
            pui.score = jObject.optInt("score");
            pui.leave_msg = jObject.optString("leave_msg");
            pui.right_num = jObject.optInt("right_num");
            pui.wrong_num = jObject.optInt("wrong_num");

            return pui;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getScore() {
            return score;
        }

        public String getLeave_msg() {
            return leave_msg;
        }
}
