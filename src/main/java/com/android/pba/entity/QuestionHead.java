/*
 * Holds one question with its asker's id, nickname and avatar, its content, status and status
 * name, age, answer count, times, tag ids, nested picture lists and tag objects. The two list
 * fields start as empty ArrayLists, so their getters return non-null lists until a setter passes
 * null; every other field starts null. Setters store references as given, and toString prints
 * every field.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class QuestionHead {
    private String question_id;
    private String user_id;
    /**
     * A plain string kept apart from the tags list; nothing here keeps the two consistent.
     */
    private String tag_ids;
    private String status;
    private String question_content;
    private String age;
    /**
     * A count held as text; callers must parse it before any arithmetic.
     */
    private String answer_total;
    private String add_time;
    private String last_answer_time;
    private String user_nickname;
    private String user_avatar;
    private String status_name;
    /**
     * Each inner list is one group of picture strings; the outer list starts empty rather than
     * null.
     */
    private List<List<String>> comment_pic = new ArrayList<>();


    public List<List<String>> getComment_pic() {
        return comment_pic;
    }

    /**
     * Replaces the list reference, so passing null makes getComment_pic return null afterwards.
     */
    public void setComment_pic(List<List<String>> comment_pic) {
        this.comment_pic = comment_pic;
    }

    public List<QuestionHeadTag> getTags() {
        return tags;
    }

    public void setTags(List<QuestionHeadTag> tags) {
        this.tags = tags;
    }

    /**
     * Declared after its accessors, which is fine: field initializers run when an instance is
     * built, before any method can read the field.
     */
    private List<QuestionHeadTag> tags = new ArrayList<>();

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTag_ids() {
        return tag_ids;
    }

    public void setTag_ids(String tag_ids) {
        this.tag_ids = tag_ids;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAnswer_total() {
        return answer_total;
    }

    public void setAnswer_total(String answer_total) {
        this.answer_total = answer_total;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getLast_answer_time() {
        return last_answer_time;
    }

    public void setLast_answer_time(String last_answer_time) {
        this.last_answer_time = last_answer_time;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, while the two lists print through their own
        // toString, so the output depends on QuestionHeadTag's toString.
        return "QuestionHead{" +
                "question_id='" + question_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", tag_ids='" + tag_ids + '\'' +
                ", status='" + status + '\'' +
                ", question_content='" + question_content + '\'' +
                ", age='" + age + '\'' +
                ", answer_total='" + answer_total + '\'' +
                ", add_time='" + add_time + '\'' +
                ", last_answer_time='" + last_answer_time + '\'' +
                ", user_nickname='" + user_nickname + '\'' +
                ", user_avatar='" + user_avatar + '\'' +
                ", status_name='" + status_name + '\'' +
                ", comment_pic=" + comment_pic +
                ", tags=" + tags +
                '}';
    }
}
