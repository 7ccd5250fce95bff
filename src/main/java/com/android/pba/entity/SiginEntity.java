/*
 * Carries a sign-in result: points earned, the pop-up tip text, several status strings, and a list
 * of reward records. Each Record describes one consecutive-day milestone with an icon, a get
 * status and a list of GitBag entries; each GitBag gives a type and a count as strings. Record and
 * GitBag are non-static inner classes, so each instance is tied to an enclosing SiginEntity or
 * Record and can only be created through one.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

public class SiginEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String point;

    private String tip;

    private String is_everyday_first_login;
    private String is_activity;
    private String continue_signin_day;
    /**
     * Stays null until setReward runs, so callers iterating it must check for null first.
     */
    private List<Record> reward;



    /**
     * 获得的积分
     *
     * @return point 返回的积分
     */
    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * 弹窗提示文字
     *
     * @return tip 返回提示
     */
    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String toString() {
        // Prints only tip and point under a fixed label; the remaining status fields and the
        // reward list do not appear.
        return "Asynchroniztion [sso=" + ", tip=" + tip + ", point="
                + point + "]";
    }

    public String getIs_everyday_first_login() {
        return is_everyday_first_login;
    }

    public void setIs_everyday_first_login(String is_everyday_first_login) {
        this.is_everyday_first_login = is_everyday_first_login;
    }

    public String getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(String is_activity) {
        this.is_activity = is_activity;
    }

    public String getContinue_signin_day() {
        return continue_signin_day;
    }

    public void setContinue_signin_day(String continue_signin_day) {
        this.continue_signin_day = continue_signin_day;
    }

    public List<Record> getReward() {
        return reward;
    }

    public void setReward(List<Record> reward) {
        this.reward = reward;
    }

    /**
     * Being an inner class, a Record keeps a hidden reference to its SiginEntity, so serializing a
     * Record also writes that SiginEntity.
     */
    public class Record implements Serializable {
        private String continue_signin_day;
        private String icon;
        private String get_status;
        private List<GitBag> gift_bag;

        public String getContinue_signin_day() {
            return continue_signin_day;
        }

        public void setContinue_signin_day(String continue_signin_day) {
            this.continue_signin_day = continue_signin_day;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getGet_status() {
            return get_status;
        }

        public void setGet_status(String get_status) {
            this.get_status = get_status;
        }

        public List<GitBag> getGift_bag() {
            return gift_bag;
        }

        public void setGift_bag(List<GitBag> gift_bag) {
            this.gift_bag = gift_bag;
        }

        /**
         * Both fields are Strings, so num must be parsed before it can be summed or compared as a
         * number.
         */
        public class GitBag implements Serializable {
            private String type;
            private String num;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }
        }
    }
}
