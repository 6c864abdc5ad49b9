/*
 * Joins an achievements cursor with a rule-actions cursor on achievement uid and groups the
 * resulting rules by category, each group kept in position order. For every matching pair the
 * achievement row supplies points, name, category and position, and the rule-action row supplies
 * the required times. Progress stays 0 except in the book-worm category, where it is set to times,
 * so isCompleted and getDisplayableProgress report those rules as done.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;
import android.database.CursorJoiner;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementRule {

    private int points;
    private int times;
    private String name;
    private String category;
    private int progress;
    private int position;

    public AchievementRule() {

    }

    public static Map<String, List<AchievementRule>> loadForAchievementsList(
            final Cursor achievementsCursor,
            final Cursor ruleActionsCursor) {

        Map<String, List<AchievementRule>> results = new HashMap<String, List<AchievementRule>>();


        // CursorJoiner needs both cursors sorted ascending on their join columns; the indexes read
        // below also require projections with points, name, category and position at 1 to 4 and
        // times at 1.
        CursorJoiner joiner = new CursorJoiner(
                achievementsCursor, new String[]{"uid"},
                ruleActionsCursor,new String[] {"achievement_uid"});

        for (CursorJoiner.Result result : joiner) {
            switch (result) {
                case BOTH:
                    AchievementRule rule = new AchievementRule();
                    rule.setPoints(achievementsCursor.getInt(1));
                    rule.setName(achievementsCursor.getString(2));
                    String category = achievementsCursor.getString(3);
                    rule.setCategory(category);
                    rule.setPosition(achievementsCursor.getInt(4));
                    rule.setTimes(ruleActionsCursor.getInt(1));
                    // Rules with a null or empty category are built but never added to the map.
                    if (!TextUtils.isEmpty(category)) {
                        // The cast holds because only PositionSortedList values are put into the
                        // map.
                        PositionSortedList achievementRules = (PositionSortedList) results.get(category);
                        if (achievementRules == null) {
                            achievementRules = new PositionSortedList();
                        }
                        achievementRules.insertSorted(rule);
                        results.put(category, achievementRules);
                    }
                    // Setting progress after insertion still takes effect because the list holds
                    // this same rule object.
                    if("book-worm".equals(rule.getCategory())) {
                        rule.setProgress(rule.getTimes());
                    }
                    break;
                default:
                    break;
            }
        }
        return results;
    }


    public void setPoints(int points) {
        this.points = points;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCompleted() {
        // With progress left at 0, a rule counts as completed only when times is also 0.
        return progress == times;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDisplayablePoints() {
        return "+" + NumberFormat.getInstance().format(points);
    }

    public String getDisplayableProgress() {
        // For example, progress 0 and times 3 give "0/3".
        return progress + "/" + times;
    }

    /**
     * Comparator that sorts AchievementRule instances by position.
     */
    static class PositionComparator implements Comparator<AchievementRule> {

        @Override
        public int compare(AchievementRule lhs, AchievementRule rhs) {
            // Explicit comparisons rather than subtraction keep large or negative positions from
            // overflowing.
            if (lhs.getPosition() < rhs.getPosition()) {
                return -1;
            }
            if (lhs.getPosition() > rhs.getPosition()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * A special sorted list of AchievementRule instances based on position.
     */
    static class PositionSortedList extends ArrayList<AchievementRule> {

        /**
         * Each insert appends and then re-sorts the whole list; Collections.sort is stable, so
         * rules with equal positions keep insertion order.
         */
        public void insertSorted(AchievementRule achievementRule) {
            add(achievementRule);
            Collections.sort(this, new PositionComparator());
        }
    }
}
