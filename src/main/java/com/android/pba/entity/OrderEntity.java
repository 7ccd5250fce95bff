/*
 * Three row types for an order list: a header holding an order's status, add time and presale
 * flag; body rows that each hold one goods item plus a hide flag and pay deadline; and a footer
 * holding totals, hidden-goods counts, comment status and a click marker. Each row carries its own
 * order id and an int position that defaults to 0, and the rows store no link to one another. The
 * outer class has no state and only groups the nested types. All three are static, so they are
 * created without an OrderEntity instance. Header and body name the id orderId, while the footer
 * uses order_id and also keeps order_sn, so code reading ids must call the right getter for each
 * type.
 */
package com.android.pba.entity;

/**
 * 静态实体适配器,仅限于订单列表内
 */
public class OrderEntity {

    /**
     * 订单子项
     */
    public static class OrderBody {
        /**
         * Kept separately on each body row. Nothing here checks that it matches the header's id.
         */
        private String orderId;
        private GoodsList goodsList;
        /**
         * Defaults to false. Its accessors are named isHide and setHide rather than following the
         * field name.
         */
        private boolean isHide;
        /**
         * Defaults to 0, as in the header and footer. These classes never assign it themselves, so
         * a caller that needs a real index must set it.
         */
        private int position;
        /**
         * Raw text with no parsing, so a countdown built from it must parse it and handle null.
         */
        private String pay_end_time;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public boolean isHide() {
            return isHide;
        }

        public void setHide(boolean isHide) {
            this.isHide = isHide;
        }

        public GoodsList getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(GoodsList data) {
            this.goodsList = data;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getPay_end_time() {
            return pay_end_time;
        }

        public void setPay_end_time(String pay_end_time) {
            this.pay_end_time = pay_end_time;
        }

        @Override
        public String toString() {
            return "OrderBody{" +
                    "orderId='" + orderId + '\'' +
                    ", isHide=" + isHide +
                    ", goodsList=" + goodsList +
                    ", position=" + position +
                    ", pay_end_time='" + pay_end_time + '\'' +
                    '}';
        }
    }

    /**
     * 订单头部
     */
    public static class OrderHeader {
        private String orderId;
        private String order_status;
        private String order_status_cn;
        private String add_time;
        /**
         * An int flag that defaults to 0. The setter takes any int with no range check.
         */
        private int is_presell;
        /**
         * Defaults to 0 until setPosition is called.
         */
        private int position;

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getOrder_status_cn() {
            return order_status_cn;
        }

        public void setOrder_status_cn(String order_status_cn) {
            this.order_status_cn = order_status_cn;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getOrderId() {
            return orderId;
        }

        /**
         * Although the parameter is named headTitle, the value goes into orderId, the same field
         * that getOrderId returns.
         */
        public void setOrderId(String headTitle) {
            this.orderId = headTitle;
        }

        public int getIs_presell() {
            return is_presell;
        }

        public void setIs_presell(int is_presell) {
            this.is_presell = is_presell;
        }

        @Override
        public String toString() {
            return "OrderHeader{" +
                    "orderId='" + orderId + '\'' +
                    ", order_status='" + order_status + '\'' +
                    ", order_status_cn='" + order_status_cn + '\'' +
                    ", add_time='" + add_time + '\'' +
                    ", position=" + position +
                    ", is_presell=" + is_presell +
                    '}';
        }
    }

    /**
     * 订单尾部
     */
    public static class OrderFooter {
        /**
         * The footer names its id order_id and keeps order_sn beside it, unlike the orderId used
         * by header and body.
         */
        private String order_id;
        private String order_sn;
        private String order_status;
        /**
         * A plain int that defaults to 0, while total_money below stays text that callers must
         * parse.
         */
        private int order_num;
        private String total_money;
        /**
         * 订单内提示隐藏的商品总数
         */
        private int hide_goods_num;
        /**
         * start_hide_num and end_hide_num default to 0. Nothing here checks that start is not
         * above end, or that either one relates to hide_goods_num.
         */
        private int start_hide_num;
        private int end_hide_num;
        /**
         * An int that defaults to 0. Any meaning for other values comes from callers.
         */
        private int comment_status;
        /**
         * Held as an int rather than a boolean and defaults to 0. It is not part of toString's
         * output.
         */
        private int isClick;
        private int position;

        public int getIsClick() {
            return isClick;
        }

        public void setIsClick(int isClick) {
            this.isClick = isClick;
        }

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        public int getOrder_num() {
            return order_num;
        }

        public void setOrder_num(int order_num) {
            this.order_num = order_num;
        }

        public String getTotal_money() {
            return total_money;
        }

        public void setTotal_money(String total_money) {
            this.total_money = total_money;
        }

        public int getHide_goods_num() {
            return hide_goods_num;
        }

        public void setHide_goods_num(int hide_goods_num) {
            this.hide_goods_num = hide_goods_num;
        }

        public int getStart_hide_num() {
            return start_hide_num;
        }

        public void setStart_hide_num(int start_hide_num) {
            this.start_hide_num = start_hide_num;
        }

        public int getEnd_hide_num() {
            return end_hide_num;
        }

        public void setEnd_hide_num(int end_hide_num) {
            this.end_hide_num = end_hide_num;
        }

        public int getPosition() {
            return position;
        }

        public int getComment_status() {
            return comment_status;
        }

        public void setComment_status(int comment_status) {
            this.comment_status = comment_status;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        @Override
        public String toString() {
            // Lists every footer field except isClick.
            return "OrderFooter{" +
                    "order_id='" + order_id + '\'' +
                    ", order_sn='" + order_sn + '\'' +
                    ", order_status='" + order_status + '\'' +
                    ", order_num=" + order_num +
                    ", total_money='" + total_money + '\'' +
                    ", hide_goods_num=" + hide_goods_num +
                    ", start_hide_num=" + start_hide_num +
                    ", end_hide_num=" + end_hide_num +
                    ", comment_status=" + comment_status +
                    ", position=" + position +
                    '}';
        }
    }
}
