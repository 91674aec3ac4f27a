package com.zenrera.soda.views.fields;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;

/**
 * Base for form field views; subclasses hold their value as a JSON string through
 * getValue/setValue, and hasChanged compares against an initial value in the same form.
 */
public abstract class BaseField extends LinearLayout {
    protected Context mContext;
    protected boolean mIsEditable;
    protected ModuleField mModuleField = null;


    protected DataChangeListener mDataChangeListener = null;
    public abstract String getValue();
    public abstract void setValue(String value);
    public abstract boolean hasChanged(String value);

    public BaseField(Context context) {
        super(context);
        mContext = context;
        mIsEditable = true;
    }

    public BaseField(Context context, ModuleField field) {
        super(context);
        mContext = context;
        mIsEditable = true;
        mModuleField = field;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataChangeListener = listener;
    }

    /**
     * Applies the stored default only when one exists; an empty default leaves the current value
     * untouched.
     */
    public void setToDefaultJson(){
        if(mModuleField != null && !TextUtils.isEmpty(mModuleField.realmGet$default_json())){
            setValue(mModuleField.convertModuleFieldDataJsonStringToString(mModuleField.realmGet$default_json()));
        }
    }

    public void setDefaultValue(String jsonValue){
        setValue(jsonValue);
    }

    public ModuleField getModuleField() {
        return mModuleField;
    }

    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
    }

    /**
     * Shows the field's annotation (help text) in the layout's annotation line, or hides that line
     * for an empty annotation. Fields whose layout has no annotation line show nothing.
     */
    public void setAnnotation(String annotation) {
        TextView annotationView = findViewById(R.id.tv_annotation);
        if (annotationView != null) {
            if (TextUtils.isEmpty(annotation)) {
                annotationView.setText("");
                annotationView.setVisibility(GONE);
            } else {
                annotationView.setText(annotation);
                annotationView.setVisibility(VISIBLE);
            }
        }
    }



    /**
     * A null dependency value matches only a null value; otherwise the stored JSON is converted to
     * plain text first, so a quoted JSON string can equal the unquoted dependency text.
     */
    public boolean evaluateDependencyWithData(String modulefieldDependencyValueJson, String jsonValue) {
        if (modulefieldDependencyValueJson == null) {
            return jsonValue == null;
        } else {
            //In order to compare the json with the mModuleFieldDependency string (which has no double-quotes, etc), we should convert data using the same function
            if (mModuleField != null) {
                return modulefieldDependencyValueJson.equals(mModuleField.convertModuleFieldDataJsonStringToString(jsonValue));
            } else {
                return modulefieldDependencyValueJson.equals(jsonValue);
            }
        }
    }

    //Converts value to an object that gson can handle appropriately (used when sending json)
    public Object getDataObjectForSendData(String value) {
        return value;
    }



    public interface DataChangeListener {
        void onViewDataChanged(BaseField view);
    }
}
