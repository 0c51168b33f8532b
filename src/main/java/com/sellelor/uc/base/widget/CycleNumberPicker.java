/*
 * Wraps a platform NumberPicker and a unit label in an inflated layout and relays value changes to
 * an optional listener. Each constructor stores the context and calls init, which inflates, looks
 * up both children, blocks focus into the picker's children and installs the forwarding listener.
 * setPickerData sets range, unit label and divider color in one call, the color being written by
 * reflection into the picker's private divider field.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.lang.reflect.Field;

public class CycleNumberPicker extends FrameLayout {

  public interface OnCycleNumberChangeListener {
    void OnCycleNumberChange(android.widget.NumberPicker cyclePicker,int oldVal,int newVal);
  }
  private OnCycleNumberChangeListener onCycleNumberChangeListener;

  public void setOnCycleNumberChangeListener(OnCycleNumberChangeListener onCycleNumberChangeListener) {
    this.onCycleNumberChangeListener = onCycleNumberChangeListener;
  }

  private android.widget.NumberPicker numberPicker;

  private TextView unitText;
  private Context context;

  public CycleNumberPicker(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public CycleNumberPicker(Context context, AttributeSet attrs) {
    super(context,attrs);
    this.context = context;
    init();
  }

  public CycleNumberPicker(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
    this.context = context;
    init();
  }

  private void init() {
    LayoutInflater.from(context).inflate(R.layout.cycle_number_picker,this,true);
    unitText = (TextView) findViewById(R.id.picker_defualt_text);
    numberPicker = (android.widget.NumberPicker) findViewById(R.id.number_picker);
    // Blocking descendant focus keeps the picker's inner edit field from taking focus, so values
    // are changed by scrolling rather than typing.
    numberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    android.widget.NumberPicker.OnValueChangeListener onValueChangeListener = new android.widget.NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
        // The outer listener is optional; changes made before one is set are simply not reported.
        if(onCycleNumberChangeListener != null) {
          onCycleNumberChangeListener.OnCycleNumberChange(picker,oldVal,newVal);
        }
      }
    };
    numberPicker.setOnValueChangedListener(onValueChangeListener);
  }

  /**
   * Looks up NumberPicker's private mSelectionDivider by name and replaces it with a solid color
   * drawable; if no field has that name the loop ends with nothing changed, and errors while
   * setting are only printed.
   */
  private void setNumberPickerDividerColor() {
    android.widget.NumberPicker picker = numberPicker;
    Field[] pickerFields = android.widget.NumberPicker.class.getDeclaredFields();
    for (Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          pf.set(picker,new ColorDrawable(
              getResources().getColor(R.color.base_divider_bg_grey)));
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        // Field names are unique within a class, so the search stops at the first match.
        break;
      }

    }
  }

  public void setPickerData(int minValue,int maxValue,String unitString) {
    // Max is set before min, so for a range above the current one, e.g. 5..10 replacing 0..0, min
    // never exceeds max in between.
    setMaxValue(maxValue);
    setMinValue(minValue);
    setUnitText(unitString);
    setNumberPickerDividerColor();
  }

  /**
   * The value goes straight to NumberPicker, which fits it into the current range, so the range
   * should be set first via setPickerData.
   */
  public void setValue(int value) {
    numberPicker.setValue(value);
  }

  public void setMaxValue(int maxValue) {
    numberPicker.setMaxValue(maxValue);
  }

  public void setMinValue(int minValue) {
    numberPicker.setMinValue(minValue);
  }

  public void setUnitText(String unitString) {
    // A null unit is shown as an empty label.
    if (unitString == null) {
      unitString = "";
    }
    unitText.setText(unitString);
  }

}
