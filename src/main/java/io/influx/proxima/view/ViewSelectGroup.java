/*
 * Tracks a single selection among views registered under integer ids. select marks the chosen view
 * selected and the previous one unselected, and an id of -1 clears every view. Click listeners
 * from getItemOnClickListener route taps into select, and an optional OnSelectListener is told
 * before and after each change.
 */
package io.influx.proxima.view;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewSelectGroup {

    /**
     * -1 means nothing is selected; select also treats it as the clear-all id.
     */
    private Integer lastSelectedId = -1;
    private Map<Integer,View> valueList = new HashMap<>();
    private OnSelectListener onSelectListener;

    public void addView(Integer id, View b){
        if(valueList!=null){
            valueList.put(id,b);
        }
    }

    public void removeView(Integer id){
        if(valueList!=null){
            valueList.remove(id);
        }
    }

    public void clear(){
        if(valueList!=null){
            valueList.clear();
        }
    }

    public void select(Integer selectId){

        if(onSelectListener!=null){
            // beforeSelected fires on every call, even when the id is already selected and nothing
            // changes.
            onSelectListener.beforeSelected(lastSelectedId, selectId);
        }

        if(selectId.intValue()!=lastSelectedId.intValue()){
            // Clearing unselects every registered view and skips afterSelected.
            if(selectId==-1){
                for (View v:valueList.values()) {
                    v.setSelected(false);
                }
                lastSelectedId = selectId;
            }else{
                // An id with no registered view leaves the selection unchanged, yet afterSelected
                // still runs with the current id.
                if(valueList!=null && valueList.get(selectId)!=null){
                    valueList.get(selectId).setSelected(true);
                    if(valueList.get(lastSelectedId)!=null){
                        valueList.get(lastSelectedId).setSelected(false);
                    }
                    lastSelectedId = selectId;
                }

                if(onSelectListener!=null){
                    onSelectListener.afterSelected(lastSelectedId);
                }
            }
        }
    }

    public int getSelectedId(){
        return lastSelectedId;
    }

    public View getSelectedView(){
        // Null when nothing is selected or when the selected id's view has been removed.
        return valueList.get(lastSelectedId);
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener{
        void beforeSelected(int lastSelectedId,int idSelected);
        void afterSelected(int idSelected);
    }

    public ItemOnClickListener getItemOnClickListener(int itemId){
        return new ItemOnClickListener(itemId);
    }

    public class ItemOnClickListener implements View.OnClickListener {

        private int itemId;

        public ItemOnClickListener(int itemId){
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            select(itemId);
        }
    }
}
