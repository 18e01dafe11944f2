/*
 * Binds a list of WiFiEntty records to rows of R.layout.layout_wifi, showing each record's suite,
 * houses, Wi-Fi name and password. Tapping a row's pwdLayout copies the shown password to the
 * system clipboard. getView inflates a row only when no recycled view is offered and caches its
 * views in a WiFiHolder stored as the view's tag. Later calls only rebind the text and the
 * listener. The adapter keeps the caller's list itself, so getCount and getView read its current
 * contents.
 */
package jin.example.migj.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.WiFiEntty;

public class WiFiPwdAdapter extends BaseAdapter {

    private Context mContext;
    private List<WiFiEntty> mList;
    private LayoutInflater mInflater;

    public WiFiPwdAdapter(Context context,List<WiFiEntty> list) {
        mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WiFiHolder holder;
        if (convertView == null){
            holder = new WiFiHolder();
            convertView = mInflater.inflate(R.layout.layout_wifi, parent, false);

            holder.suitetv = (TextView) convertView.findViewById(R.id.suiteText);
            holder.housestv = (TextView) convertView.findViewById(R.id.housesText);
            holder.wifiNametv = (TextView) convertView.findViewById(R.id.wifiName);
            holder.wifiPwdtv = (TextView) convertView.findViewById(R.id.wifiPwd);


            holder.pwdLayout = (LinearLayout) convertView.findViewById(R.id.pwdLayout);

            // The holder travels with the view as its tag, so when convertView is recycled the
            // else branch gets the cached TextViews back without another findViewById.
            convertView.setTag(holder);
        }
        else {
            holder = (WiFiHolder) convertView.getTag();
        }
        WiFiEntty info = mList.get(position);

        String suite = info.getSuite();
        if (!TextUtils.isEmpty(suite)){
            holder.suitetv.setText(suite);
        } else {
            // Clearing the text matters on recycled rows: without it, a row whose suite is null or
            // empty would keep the previous row's text, and the same holds for the three fields
            // below.
            holder.suitetv.setText("");
        }
        String house = info.getHouses();
        if (!TextUtils.isEmpty(house)){
            holder.housestv.setText(house);
        } else {
            holder.housestv.setText("");
        }
        String wifiName = info.getWifiName();
        if (!TextUtils.isEmpty(wifiName)){
            holder.wifiNametv.setText(wifiName);
        } else {
            holder.wifiNametv.setText("");
        }
        String wifiPwd = info.getWifiPwd();
        if (!TextUtils.isEmpty(wifiPwd)){
            holder.wifiPwdtv.setText(wifiPwd);
        } else {
            holder.wifiPwdtv.setText("");
        }

        // This final copy is captured by the click listener. It is either the password or an empty
        // string, so an empty password copies an empty clip.
        final String shownPwd = holder.wifiPwdtv.getText().toString();
        holder.wifiNametv.getText().toString();

        // Each bind replaces the old listener with a new one, so a recycled row copies its current
        // record's password and not the one it showed before.
        holder.pwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int sdk = Build.VERSION.SDK_INT; // 得到手机平台SDK的版本

                // API levels above 11 use android.content.ClipboardManager, and 11 and below use
                // the android.text one. The else branch covers every remaining level, and both
                // branches copy the same string and show the same toast.
                if (sdk >Build.VERSION_CODES.HONEYCOMB ) {
                    ClipboardManager clipboard;
                    clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  // 获得剪贴板管理器
                    clipboard.setText(shownPwd);  // 将字符串复制到剪贴板
                    Toast.makeText(mContext, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                } else if (sdk <= Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard;
                    clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(shownPwd);
                    Toast.makeText(mContext, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Per-row cache of the views found once after inflation. It is an inner class, so getView can
     * reach its private fields directly.
     */
    public class WiFiHolder{
        private TextView suitetv;
        private TextView housestv;
        private TextView wifiNametv;
        private TextView wifiPwdtv;

        private LinearLayout pwdLayout;
    }
}
