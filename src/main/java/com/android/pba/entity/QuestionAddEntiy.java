/*
 * Groups three lists (ages as Integers, skin entries as QuesiontAdd2Entiy and categories as
 * QuesiontAdd3Entiy) that start null and are stored by reference, so a caller editing a list it
 * passed in also changes what the getters return.
 */
package com.android.pba.entity;

import java.util.List;

public class QuestionAddEntiy {
    private List<Integer> age;
    private List<QuesiontAdd2Entiy> skin;
    private List<QuesiontAdd3Entiy> category;

    public List<Integer> getAge() {
        return age;
    }

    public void setAge(List<Integer> age) {
        this.age = age;
    }

    public List<QuesiontAdd2Entiy> getSkin() {
        return skin;
    }

    public void setSkin(List<QuesiontAdd2Entiy> skin) {
        this.skin = skin;
    }

    public List<QuesiontAdd3Entiy> getCategory() {
        return category;
    }

    public void setCategory(List<QuesiontAdd3Entiy> category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return "QuestionAddEntiy [age=" + age + ", skin=" + skin
                + ", category=" + category + "]";
    }


}
