/*
 * Handles a tapped system notification from the Alibaba push SDK. It turns the notification's
 * extra map into a bundle for MainActivity, then closes itself. The values category, type,
 * senderId and sendDate are parsed as numbers, index fills the message and detail ids, and type
 * picks between a view-only mode and an approval mode. Whatever happens to the extras,
 * MainActivity is started and this screen finishes.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;

import java.util.Map;

public class AliPopupActivity extends AndroidPopupActivity {

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
        Log.e("onSysNoticeOpened==", "title===" + title  + "===content===" + content + "===map====" + extraMap);
        Intent intent = new Intent();
        if (extraMap != null) {
            try {
                // Any missing or non-numeric value here, or in sendDate or senderId below, throws
                // and is caught. The bundle is then never attached, so MainActivity opens with an
                // empty intent and without the NEW_TASK flag.
                int category = Integer.valueOf(extraMap.get("category")).intValue();
                int type = Integer.valueOf(extraMap.get("type")).intValue();
                String index = extraMap.get("index");
                Bundle bundle = new Bundle();
                bundle.putBoolean("ali_notice_resource",true);
                bundle.putString("id", extraMap.get("billId"));
                bundle.putInt("ali_notice_type",category);
                // A type of 1 means view-only (COMMON and QUERY); every other value, such as 2,
                // means approval.
                bundle.putSerializable("lookType", type == 1 ? BaseBillDetailActivity.LookType.COMMON : BaseBillDetailActivity.LookType.APPROVAL);
                // The detail screens read the bill type here, as AliPushService puts it.
                bundle.putInt("type", category);
                bundle.putString("msgId", index);
                bundle.putString("uuid", index);
                bundle.putLong("time", Long.valueOf(extraMap.get("sendDate")));
                bundle.putInt("createBy", Integer.valueOf(extraMap.get("senderId")).intValue());//发送者Id
                bundle.putString("id", index);
                bundle.putString("detail_id", index);
                bundle.putSerializable("aflStatus", type == 1 ? InvoiceMapper.FormOperation.QUERY: InvoiceMapper.FormOperation.APPROVE);
                bundle.putSerializable("wotStatus",type == 1 ? InvoiceMapper.OperationType.QUERY: InvoiceMapper.OperationType.APPROVE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent_bundle",bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
