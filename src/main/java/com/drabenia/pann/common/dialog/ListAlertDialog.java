package com.drabenia.pann.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 *
 * class ListAlertDialog
 * 
 * 단순 목록을 출력하는 다이얼로그. AlertDialog.Builder 에 목록을 채우기 위한 과정을 대신한다.
 */
public class ListAlertDialog extends BaseAlertDialog
{
    /**
     * interface ItemClickListener
     * 
     * 리스트 항목 클릭 이벤트 처리.
     *
     */
	public interface ItemClickListener {
	    /**
	     * 항목 클릭 이벤트 처리
	     * 
	     * @param id the id
	     * @param label the label
	     * @param defaultIndex the default index
	     */
		void onItemClick(int id, String label, int defaultIndex);
	}

	/**
	 * interface ItemChoiceListener
	 * 
	 * 라디오 버튼 선택 이벤트 처리.
	 *
	 */
	public interface ItemChoiceListener {
	    /**
	     * 라디오 버튼 선택 이벤트 처리
	     */
		void onItemChoice(int id, String label, String value, int defaultIndex);
	}
	
	/**
	 * Item data. 항목을 표현하는 내부 클래스.
	 * 
	 * 문자열 값 또는 ID를 보고 항목을 식별할 수 있다.
	 * 
	 */
	class ListItem {
		/**
		 * A row with a null value is a plain item sent to ItemClickListener. A row with a value is
		 * sent to ItemChoiceListener.
		 */
		public String label;
		public String value = null;
		public int id;
		
		ListItem(String label, int id) {
			this.label = label;
			this.id = id;
		}
		
		ListItem(String label, String value, int id) {
			this.label = label;
			this.value = value;
			this.id = id;
		}
	}
	
	/** 항목 목록.  */
	public ArrayList<ListItem> items = new ArrayList<ListItem>();
	
	/** The not selected index. */
	public static final int ITEM_NONE = -999;
	
	/**  항목 선택 시 이벤트 핸들러. */
	private ItemClickListener itemClickListener = null;
	
	/** The item choice listener. */
	private ItemChoiceListener itemChoiceListener = null;
	
	/** The checked index. */
	protected int checkedIndex = 0;
	
	/** The default index. */
	private int defaultIndex = -1;

	/** The item label as default. */
	private String itemLabel = null;
	
	/** The item value as default. */
	private String itemValue = null;
	
	/** The single choice. */
	protected boolean singleChoice = false;
	
	/**
	 * Instantiates a new list alert dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public ListAlertDialog(Context context) {
		// A checked index of -1 means no row is preselected in single-choice mode.
		this(context, -1, -1);
	}

	/**
	 * Instantiates a new list alert dialog.
	 * 
	 * @param context
	 *            the context
	 * @param checkedIndex
	 *            the checked index
	 */
	public ListAlertDialog(Context context, int checkedIndex) {
		this(context, checkedIndex, -1);
	}

	/**
	 * Instantiates a new list alert dialog.
	 * 
	 * @param context
	 *            the context
	 * @param checkedIndex
	 *            the checked index
	 * @param defaultIndex
	 *            the default index
	 */
	public ListAlertDialog(Context context, int checkedIndex, int defaultIndex) {
		super(context);
		this.checkedIndex = checkedIndex;
		this.defaultIndex = defaultIndex;
	}
	
	/**
	 * Instantiates a new list alert dialog determined by value on applied list.
	 * 
	 * @param context the context
	 * @param checkedIndex the checked index
	 * @param itemLabel the item label
	 * @param itemValue the item value
	 */
	public ListAlertDialog(Context context, int checkedIndex, String itemLabel, String itemValue) {
		// defaultIndex stays -1. In single-choice mode the checked row is found by matching
		// itemLabel and itemValue when the dialog is built.
		super(context);
		this.checkedIndex = checkedIndex;
		this.itemLabel = itemLabel;
		this.itemValue = itemValue;
	}
	
	/**
	 * Sets the item click listener.
	 * 
	 * @param listener
	 *            the new button listener
	 */
	public void setButtonListener(ItemClickListener listener) {
		// This overloads the base setButtonListener. The ButtonClickListener version still handles
		// positive and negative buttons.
		this.itemClickListener = listener;
	}
	
	/**
	 * Sets the on choice listener.
	 * 
	 * @param listener
	 *            the new button listener
	 */
	public void setItemChoiceListener(ItemChoiceListener listener) {
		this.itemChoiceListener = listener;
	}
	
	/**
	 * Adds the items.
	 * 
	 * @param labels
	 *            the labels
	 */
	public void addItems(String[] labels) {
		// Ids equal array positions, so {"A", "B"} gives ids 0 and 1.
		for (int i=0; i<labels.length; i++) {
			addItem(labels[i], i);
		}
	}
	
	/**
	 * Adds the item list.
	 * 
	 * @param labelArr
	 *            the label arr
	 */
	public void addItemList(ArrayList<String> labelArr) {
		String[] str = labelArr.toArray(new String[0]);
		addItems(str);
	}
	
	/**
	 * Adds the item.
	 * 
	 * @param label
	 *            the label
	 */
	public void addItem(String label, int id) {
		items.add(new ListItem(label, id));
	}
	
	/**
	 * Adds the item. And Value
	 * 
	 */
	public void addItemWithValue(String label, String value, int id) {
		items.add(new ListItem(label, value, id));
	}
	
	/**
	 * Adds the item res.
	 * 
	 * @param labelId
	 *            the label id
	 */
	public void addItemRes(int labelId, int id) {
		items.add(new ListItem(context.getString(labelId), id));
	}
	
	/**
	 * Adds the item res And Value
	 * 
	 */
	public void addItemResWithValue(int labelId, String value, int id) {
		items.add(new ListItem(context.getString(labelId), value, id));
	}
	
	/**
	 * Sets the checked index.
	 * 
	 * @param index
	 *            the new checked index
	 */
	public void setCheckedIndex(int index) {
		checkedIndex = index;
	}
	
	/**
	 * Select item determined by value on applied list.
	 * 
	 */
	public void selectItem(String label, String value) {
		// If several rows match, the last one wins. With no match, checkedIndex is left unchanged.
		for(int i=0; i < items.size(); i++) {
			if (items.get(i).label.equals(label) && (items.get(i).value == null ? value == null : items.get(i).value.equals(value)) ) {
				this.setCheckedIndex(i);
			}
		}
	}
	
	/**
	 * Gets the item count.
	 * 
	 * @return the item count
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Clears items.
	 */
	public void clearItems() {
		items.clear();
	}
	
	/**
	 * Sets the singleChoice.
	 * 
	 * @param singleChoice
	 *            the singleChoice
	 */
	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
	}
	
	@Override
	protected AlertDialog.Builder createBuilder() {
		AlertDialog.Builder builder = super.createBuilder();
		
		// Labels keep insertion order, so the position passed to onClick indexes items directly.
		String[] itemLabels = new String[items.size()];
		for (int i=0; i<items.size(); i++) {
			itemLabels[i] = items.get(i).label;
		}
		// A label/value match made here overrides the checkedIndex given earlier.
		if (singleChoice) {
			selectItem(itemLabel, itemValue);
			builder.setSingleChoiceItems(itemLabels, checkedIndex, this);
		} else {
			builder.setItems(itemLabels, this);
		}
		
		return builder;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button codes are negative, while list positions start at 0.
		if (which == BUTTON_POSITIVE || which == BUTTON_NEGATIVE || which == BUTTON_NEUTRAL) {
			if (buttonListener != null) {
				buttonListener.onButtonClick(which);
			}
		} else {
			ListItem selectedItem = items.get(which);
			
			// ItemChoiceListener must be set before showing if any row has a value, and
			// ItemClickListener if any row has none. Neither is checked for null.
			if (selectedItem.value != null ){
				itemChoiceListener.onItemChoice(selectedItem.id, selectedItem.label, selectedItem.value, defaultIndex);
				// Records the choice so the next show preselects this row, unless selectItem
				// matches another row.
				setCheckedIndex(which);
			} else {
				itemClickListener.onItemClick(selectedItem.id, selectedItem.label, defaultIndex);
			}
		}
	}

}
