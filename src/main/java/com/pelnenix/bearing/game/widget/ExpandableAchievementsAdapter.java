/*
 * Feeds an expandable list with achievement categories as groups and achievement rules as
 * children. The categories cursor alone builds the group list. The rules map is built only once
 * both the achievements and rule-actions cursors are set, so the three cursors may arrive in any
 * order, and each rebuild notifies the list. Children are found by the group's category uid in
 * that map, so a category without an entry shows no children. Group rows show a checkmark when
 * every rule under them is completed. Child rows switch between points with a star and a
 * checkmark.
 */
package com.pelnenix.bearing.game.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.game.model.Category;

import java.util.List;
import java.util.Map;

public class ExpandableAchievementsAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The cursors are kept only so the init methods can rebuild from them; this class never closes
     * them.
     */
    private Cursor categoriesCursor;
    private Cursor achievementsCursor;
    private Cursor ruleActionsCursor;
    private List<Category> categories;
    /**
     * Keyed by category uid and read by getChildrenForGroup.
     */
    private Map<String, List<AchievementRule>> achievementRules;

    public ExpandableAchievementsAdapter(Context context) {
        this.context = context;
    }

    public void setCategoriesCursor(Cursor cursor) {
        this.categoriesCursor = cursor;
        initCategories();
    }

    public void setAchievementsCursor(Cursor cursor) {
        this.achievementsCursor = cursor;
        initAchievementRules();
    }

    public void setRuleActionsCursor(Cursor cursor) {
        this.ruleActionsCursor = cursor;
        initAchievementRules();
    }

    /**
     * A null cursor is ignored and keeps any earlier category list.
     */
    private void initCategories() {
        if (categoriesCursor != null) {
            categories = Category.loadForAchievementsList(categoriesCursor);
            notifyDataSetChanged();
        }
    }

    /**
     * Either rule setter calls this. While one cursor is still missing it does nothing and any
     * earlier map stays.
     */
    private void initAchievementRules() {
        if (achievementsCursor != null && ruleActionsCursor != null) {
            achievementRules = AchievementRule.loadForAchievementsList(achievementsCursor, ruleActionsCursor);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        // Zero until categories are loaded, so the list asks for no group views before then.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AchievementRule> children = getChildrenForGroup(groupPosition);
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories != null ? categories.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<AchievementRule> children = getChildrenForGroup(groupPosition);
        return children != null ? children.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Cantor pairing of the two positions gives each pair its own id. For example, (0,0) gives
        // 0, (1,0) gives 0.5*1*2+0 = 1, (0,1) gives 2, and (1,2) gives 0.5*3*4+2 = 8.
        return (long)( 0.5 * (groupPosition+childPosition) * (groupPosition+childPosition+1) + childPosition );
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, not from the data, so they cannot be stable when the
        // data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        CategoryViewHolder holder;

        // A recycled row keeps its holder in the view tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.game_my_progress_list_category, parent, false);
            holder = new CategoryViewHolder();

            holder.title = (TextView) view.findViewById(R.id.my_progress_category_name);
            holder.checkmark = (ImageView) view.findViewById(R.id.my_progress_category_checkmark);
            holder.indicator = (ImageView) view.findViewById(R.id.my_progress_category_indicator);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CategoryViewHolder) view.getTag();
        }

        // Non-null here because group views are requested only while getGroupCount is above zero.
        Category category = (Category) getGroup(groupPosition);

        holder.title.setText(category.getName());

        // A category is completed once it has rules and each of them is completed.
        List<AchievementRule> rules = getChildrenForGroup(groupPosition);
        boolean completed = rules != null && !rules.isEmpty();
        // Stops at the first incomplete rule. Before both rule cursors are set, rules is null, so
        // no category shows its checkmark.
        for (int i = 0; completed && i < rules.size(); i++) {
            completed = rules.get(i).isCompleted();
        }

        if (completed) {
            holder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_grey));
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        Drawable indicator = null;

        if (isExpanded) {
            // Drawables come from com.pelnenix.bearing.R, while layouts, ids and colors come from
            // the imported R.
            indicator = context.getResources().getDrawable(com.pelnenix.bearing.R.drawable.arrow_expanded);
        } else {
            indicator = context.getResources().getDrawable(com.pelnenix.bearing.R.drawable.arrow_collapsed);
        }

        indicator.setColorFilter(context.getResources().getColor(R.color.cc_medium_grey), PorterDuff.Mode.SRC_ATOP);

        holder.indicator.setImageDrawable(indicator);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        AchievementViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.game_my_progress_list_achievement, parent, false);
            holder = new AchievementViewHolder();

            holder.progress = (TextView) view.findViewById(R.id.my_progress_achievement_completion_status);
            holder.title = (TextView) view.findViewById(R.id.my_progress_achievement_name);
            holder.points = (TextView) view.findViewById(R.id.my_progress_achievement_points);
            holder.star = (ImageView) view.findViewById(R.id.my_progress_achievement_star);
            holder.checkmark = (ImageView) view.findViewById(R.id.my_progress_achievement_checkmark);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AchievementViewHolder) view.getTag();
        }

        // bind achievement details
        AchievementRule achievement = (AchievementRule) getChild(groupPosition, childPosition);

        // Non-null because children are requested only when getChildrenCount is above zero for
        // this group.
        holder.progress.setText(achievement.getDisplayableProgress());
        holder.title.setText(achievement.getName());

        // stylings
        if (!achievement.isCompleted()) {
            // Both branches set every colour and visibility, because a recycled row still carries
            // the styling of the row it last showed.
            holder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            holder.points.setVisibility(View.VISIBLE);
            holder.points.setText(achievement.getDisplayablePoints());
            holder.star.setVisibility(View.VISIBLE);
            holder.checkmark.setVisibility(View.INVISIBLE);
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_grey));
            holder.points.setVisibility(View.INVISIBLE);
            holder.star.setVisibility(View.INVISIBLE);
            holder.checkmark.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are for display only, so taps on them are not treated as selections.
        return false;
    }

    /**
     * Returns null when the rules map is not built yet, when the group is not a Category, or when
     * its uid has no entry.
     */
    private List<AchievementRule> getChildrenForGroup(int groupPosition) {
        List<AchievementRule> children = null;

        if (achievementRules != null) {
            Object group = getGroup(groupPosition);

            if (group instanceof Category) {
                Category category = (Category)group;
                children = achievementRules.get(category.getUid());
            }
        }

        return children;
    }

    /**
     * Holds the views of a group row so recycled rows skip the lookups.
     */
    static class CategoryViewHolder {
        TextView title;
        ImageView checkmark;
        ImageView indicator;
    }

    static class AchievementViewHolder {
        TextView title;
        TextView progress;
        TextView points;
        ImageView star;
        ImageView checkmark;
    }

}
