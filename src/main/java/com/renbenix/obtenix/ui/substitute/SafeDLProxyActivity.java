/*
 * Proxy activity that hosts the plugin's screens and listens for NFC tags. onCreate makes sure the
 * intent names the plugin package before the base class starts, then prepares foreground dispatch
 * for MifareClassic or NfcA tags. Dispatch is enabled in onResume. A scanned tag arrives through
 * onNewIntent; its ID is turned into an uppercase hex string and posted as message 11014 to the
 * Handler stored in the host's global map under "NFCHandler".
 */
package com.renbenix.obtenix.ui.substitute;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.obtenix.MyApplication;
import com.ryg.dynamicload.DLProxyActivity;

public class SafeDLProxyActivity extends DLProxyActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    @Override
    protected void onCreate(Bundle icicle) {
        Log.d("main", "SafeDLProxyActivity onCreate");

        Intent intent = getIntent();
        // This runs before super.onCreate, so the base class already sees extra.package. A package
        // supplied by the caller overrides the one stored in the application.
        if(intent.getStringExtra("extra.package") == null) {
            intent.putExtra("extra.package", MyApplication.application.getPluginPakageName());
        } else {
            MyApplication.application.setPluginPakageName(intent.getStringExtra("extra.package"));
        }

        super.onCreate(icicle);
        Log.d("main", "SafeDLProxyActivity onCreate end");
        initNFC();
    }

    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The intent targets this activity with SINGLE_TOP, so a scanned tag reaches the running
        // instance through onNewIntent instead of opening a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SafeDLProxyActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter mi = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mi.addCategory("*/*");
        mFilters = new IntentFilter[]{mi};
        // Each inner array lists technologies a tag must all have, and the outer arrays are
        // alternatives. So a tag matches if it has MifareClassic or NfcA.
        mTechLists = new String[][]{new String[]{MifareClassic.class.getName()}, new String[]{NfcA.class.getName()}};// 允许扫描的标签类型
    }

    @Override public void onResume() {
        super.onResume();
        // getDefaultAdapter returns null on devices without NFC. The call then throws, the
        // exception is ignored, and the activity runs without tag dispatch.
        try {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, mFilters, mTechLists);
        } catch (Exception e) {

        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String ids = processIntent(intent);
        Object nfcHandler = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler");
        // An empty string means the intent had no tag ID. Nothing is sent unless a handler is
        // registered.
        if(!ids.equals("") && nfcHandler != null) {
            Message msg = new Message();
            msg.what = 11014;
            msg.obj = ids;

            ((Handler)nfcHandler).sendMessage(msg);
        }
    }

    /**
     * Returns "" for a null intent or an intent without a tag ID, so the caller only needs to
     * check for empty.
     */
    private String processIntent(Intent intent) {
        if (intent == null) {
            return "";
        }
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id != null) {
            String strId = toHexString(id, 0, id.length);
            if (strId == null || strId.equals("")) {
                return "";
            }
            return strId;
        }
        return "";
    }

    /**
     * Two hex digits per byte, high nibble first. For example, bytes 0x0A, 0xF3 give "0AF3". The
     * byte 0xF3 is -13; the sign-extending shift gives -1, and masking with 0xF gives 15, which is
     * 'F'.
     */
    public static String toHexString(byte[] data, int offset, int length) {
        char[] hexArray = new char[2 * length];
        int i = 0;
        for (int k = offset; k < offset + length; k++) {
            hexArray[i++] = HEX[(data[k] >> 4) & 0xF];
            hexArray[i++] = HEX[data[k] & 0xF];
        }
        return new String(hexArray);
    }
}
