/*
 * One entry of the question type picker from assets/questionType.json. The picker shows name
 * through toString, and threes gives the second-level choices for the chosen type.
 */
package com.app.redshirt.model.wo;

import java.util.List;

/**
 * 问题类型（assets/questionType.json 中 data 数组的一项）：name 为类型名，threes 为其下的子类型名
 */
public class QuestionType {

    private String name;//类型名
    private List<String> threes;//子类型名

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getThrees() {
        return threes;
    }

    public void setThrees(List<String> threes) {
        this.threes = threes;
    }

    /**
     * 选择器中显示的文字
     */
    public String getPickerViewText() {
        // Null when the entry had no name, so the picker row shows the text "null".
        return name;
    }

    /**
     * 选择器按 toString() 显示各项
     */
    @Override
    public String toString() {
        return getPickerViewText();
    }
}
