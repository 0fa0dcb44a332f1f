/*
 * Lets the user type a username, shows it in a result row when the search button is pressed, and
 * then offers to add it. addContact rejects the user's own name and any name already in the
 * application's easemob user map, showing the reason in DialogActivity. Otherwise it shows a
 * progress dialog and runs run() on a new thread. run() reports back on the UI thread, dismissing
 * the dialog and showing a success or failure toast.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

public class AddContactActivity extends BaseActivity implements Runnable{

    private EditText noteInput;
    private LinearLayout userLayout;

    private String username;
    /**
     * Created in addContact on the UI thread and dismissed from run() through runOnUiThread, so it
     * must exist before the thread starts.
     */
    private Progress progressDialog;
    private TextView nameView;

    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_add_contact);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        this.noteInput=(EditText)findViewById(R.id.edit_note);
        userLayout=(LinearLayout)findViewById(R.id.ll_user);
        nameView=(TextView) findViewById(R.id.name);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.add_friend);
        noteInput.requestFocus();
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_search);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightIbClick(v);
        username = getText(noteInput);
        // An empty entry opens DialogActivity with a prompt instead of showing the result row.
        if (TextUtils.isEmpty(username)) {
            String content = getString(R.string.Please_enter_a_username);
            Bundle bundle = new Bundle();
            bundle.putString(DialogActivity.MessageExtras.message, content);
            openActivity(DialogActivity.class, bundle);
            return;
        }

        // The row stays hidden until a non-empty name is entered; addContact reads the name from
        // nameView, not from the input, so edits after searching take effect only after searching
        // again.
        userLayout.setVisibility(View.VISIBLE);
        nameView.setText(username);
    }

    /**
     * The checks run in order, own name first and then existing friends, and each stops before any
     * progress dialog or thread starts.
     */
    public void addContact(View view){
        String name=getText(nameView);
        DaltazaApplication application=DaltazaApplication.getInstance();
        if(application.getUsername().equals(name)){
            String str = getString(R.string.not_add_myself);
            Bundle bundle=new Bundle();
            bundle.putString(DialogActivity.MessageExtras.message, str);
            openActivity(DialogActivity.class, bundle);
            return;

        }

        if(application.getEasemobUsers().containsKey(name)){
            String str = getString(R.string.This_user_is_already_your_friend);
            Bundle bundle=new Bundle();
            bundle.putString(DialogActivity.MessageExtras.message, str);
            openActivity(DialogActivity.class, bundle);
            return;
        }

        progressDialog = new Progress(this);
        String progressMessage = getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The dialog is shown before the thread starts, so run() always finds it to dismiss.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            getString(R.string.Add_a_friend);
            // UI work returns to the main thread, and both branches dismiss the progress dialog
            // before toasting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    String s1 = getResources().getString(R.string.send_successful);
                    showToast(s1);
                }
            });
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    String s2 = getString(R.string.Request_add_buddy_failure);
                    // The exception message is appended directly after the failure text.
                    showToast(s2+e.getMessage());
                }
            });
        }
    }
}
