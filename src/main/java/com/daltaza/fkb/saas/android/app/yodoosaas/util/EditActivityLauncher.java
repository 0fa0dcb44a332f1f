/*
 * Opens edit screens with their arguments packed in a Bundle, and reads results back from the
 * returned intents. The startEdit overloads fill in defaults and turn string resource ids into
 * text, and the ones that expect a result all end in the eight-argument version, which opens
 * EditActivity for a result. Their defaults are a null old content, a null input type, false for
 * onlyReturnSelected and a length limit of 0. A four-argument variant instead opens EditActivity
 * in LOOK status without a request code. Long content and amount screens have their own methods.
 * The long content screen uses plain string keys, while EditActivity and EditAmountActivity use
 * EditExtraKey enum names as keys.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Intent;
import android.os.Bundle;

import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.EditActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.EditAmountActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.EditLongContentActivity;

public class EditActivityLauncher {

    /**
     * Every method is static, so this constructor is not needed to use the class.
     */
    public EditActivityLauncher() { }

    /** Returns the content value from the edit page result */
    public static String getContentExtra(Intent data) {
        // Reads the same CONTENT key that startEdit uses to pass the old content in.
        return data.getStringExtra(EditActivity.EditExtraKey.CONTENT.name());
    }

    /**
     * Reads the "longContent" key, which is not the "content" key that startEditLongContent uses
     * to send the text in.
     */
    public static String getLongContent(Intent intent){
        return intent.getStringExtra("longContent");
     }

    /** Returns the long content value from the edit page result */
    public static String getLongContentValue(Intent intent) {
        return getLongContent(intent);
    }

    /**
     * Goes through the seven-argument int version with a null input type, then on to the string
     * version with onlyReturnSelected set to false and the given limit.
     */
    public static void startEdit(IzhuoBaseActivity activity, int titleRes, int hintRes, String oldContent, int contentLengthLimit, int requestCode) {
        startEdit(activity, titleRes, hintRes, oldContent, null, contentLengthLimit, requestCode);
    }

    public static void startEdit(IzhuoBaseActivity activity, int titleRes, int hintRes, String oldContent, Integer inputType, int contentLengthLimit, int requestCode) {
        startEdit(activity, activity.getString(titleRes), activity.getString(hintRes), oldContent, inputType, false, contentLengthLimit, requestCode);
    }

    /**
     * Traced: this adds a null old content, then false for onlyReturnSelected, then resolves the
     * resource ids, and reaches the eight-argument version with a limit of 0.
     */
    public static void startEdit(IzhuoBaseActivity activity, int titleRes, int hintRes, Integer inputType, int requestCode) {
        startEdit(activity, titleRes, hintRes, null, inputType, requestCode);
    }

    public static void startEdit(IzhuoBaseActivity activity, int titleRes, int hintRes, String oldContent, Integer inputType, int requestCode) {
        startEdit(activity, titleRes, hintRes, oldContent, inputType, false, requestCode);
    }

    public static void startEdit(IzhuoBaseActivity activity, int titleRes, int hintRes, String oldContent, Integer inputType, boolean onlyReturnSelected, int requestCode) {
        startEdit(activity, activity.getString(titleRes), activity.getString(hintRes), oldContent, inputType, onlyReturnSelected, requestCode);
    }

    /**
     * Same as the string version below, with onlyReturnSelected set to false, so the limit also
     * ends as 0.
     */
    public static void startEdit(IzhuoBaseActivity activity, String titleHint, String editHint, String oldContent, Integer inputType, int requestCode) {
        startEdit(activity, titleHint, editHint, oldContent, inputType, false, requestCode);
    }

    public static void startEdit(IzhuoBaseActivity activity, String titleHint, String editHint, String oldContent, Integer inputType, boolean onlyReturnSelected, int requestCode) {
        startEdit(activity, titleHint, editHint, oldContent, inputType, onlyReturnSelected, 0, requestCode);
    }

    /**
     * The final builder. Title, hint, content, the selected flag and the limit are always put,
     * even when null or 0. INPUT_TYPE is left out entirely when inputType is null.
     */
    public static void startEdit(IzhuoBaseActivity activity, String titleHint, String editHint, String oldContent, Integer inputType, boolean onlyReturnSelected, int contentLengthLimit, int requestCode) {

        Bundle arguments = new Bundle();

        arguments.putString(EditActivity.EditExtraKey.TITLE.name(), titleHint);
        arguments.putString(EditActivity.EditExtraKey.HINT.name(), editHint);
        arguments.putString(EditActivity.EditExtraKey.CONTENT.name(), oldContent);

        if (inputType != null)
            arguments.putInt(EditActivity.EditExtraKey.INPUT_TYPE.name(), inputType);

        arguments.putBoolean(EditActivity.EditExtraKey.SELECTED.name(), onlyReturnSelected);
        arguments.putInt(EditActivity.EditExtraKey.LENGTH.name(), contentLengthLimit);

        // The result comes back to the calling activity under requestCode, where getContentExtra
        // reads it.
        activity.openActivityForResult(EditActivity.class, arguments, requestCode);
    }

    public static void startEdit(IzhuoBaseActivity activity, int titleRes, int hintRes, String content) {
        startEdit(activity, activity.getString(titleRes), activity.getString(hintRes), content);
    }

    /**
     * Puts the EditStatus LOOK value and starts the screen through openActivity, with no request
     * code, no input type and no limit.
     */
    public static void startEdit(IzhuoBaseActivity activity, String titleHint, String editHint, String content) {

        Bundle arguments = new Bundle();

        arguments.putString(EditActivity.EditExtraKey.TITLE.name(), titleHint);
        arguments.putString(EditActivity.EditExtraKey.HINT.name(), editHint);
        arguments.putString(EditActivity.EditExtraKey.CONTENT.name(), content);
        arguments.putSerializable(EditActivity.EditExtraKey.STATUS.name(), EditActivity.EditStatus.LOOK);

        activity.openActivity(EditActivity.class, arguments);
    }

    /**
     * Uses the EDIT mode and then hands over to the full version.
     */
    public static void startEditLongContent(IzhuoBaseActivity activity, int titleRes, int hintRes, String longContent, int contentLengthLimit,int requestCode) {
        startEditLongContent(activity, titleRes, hintRes, longContent, contentLengthLimit, EditLongContentActivity.EditMode.EDIT,requestCode);
    }

    public static void startEditLongContent(IzhuoBaseActivity activity, int titleRes, int hintRes, String longContent, int contentLengthLimit, EditLongContentActivity.EditMode editMode, int requestCode) {

        Bundle arguments = new Bundle();

        // The later put under the same "editStatus" key replaces this value, so the editMode
        // argument decides the mode.
        arguments.putSerializable("editStatus", EditLongContentActivity.EditMode.EDIT);
        arguments.putString("title", activity.getString(titleRes));
        arguments.putString("hint", activity.getString(hintRes));
        arguments.putString("content", longContent);
        // The length limit goes under the "number" key.
        arguments.putInt("number", contentLengthLimit);
        arguments.putSerializable("editStatus", editMode);

        activity.openActivityForResult(EditLongContentActivity.class, arguments,requestCode);
    }

    public static void startEditAmount(IzhuoBaseActivity activity, int titleRes, int hintRes, String oldContent, Integer inputType, int contentLengthLimit, int requestCode) {
        // Resolves the resource ids and sets onlyReturnSelected to false before the full amount
        // version.
        startEditAmount(activity, activity.getString(titleRes), activity.getString(hintRes), oldContent, inputType, false, contentLengthLimit, requestCode);
    }

    /**
     * Fills the same EditExtraKey arguments as the eight-argument startEdit, with INPUT_TYPE
     * likewise left out when null, but opens EditAmountActivity for a result.
     */
    public static void startEditAmount(IzhuoBaseActivity activity, String titleHint, String editHint, String oldContent, Integer inputType, boolean onlyReturnSelected, int contentLengthLimit, int requestCode) {

        Bundle arguments = new Bundle();

        arguments.putString(EditActivity.EditExtraKey.TITLE.name(), titleHint);
        arguments.putString(EditActivity.EditExtraKey.HINT.name(), editHint);
        arguments.putString(EditActivity.EditExtraKey.CONTENT.name(), oldContent);

        if (inputType != null)
            arguments.putInt(EditActivity.EditExtraKey.INPUT_TYPE.name(), inputType);

        arguments.putBoolean(EditActivity.EditExtraKey.SELECTED.name(), onlyReturnSelected);
        arguments.putInt(EditActivity.EditExtraKey.LENGTH.name(), contentLengthLimit);

        activity.openActivityForResult(EditAmountActivity.class, arguments, requestCode);
    }

}
