/*
 * Shows the control screen for the device passed in the launching intent under "GizWifiDevice": a
 * title, arm/disarm/stay buttons, shortcuts to other device screens, and a one-page pager holding
 * a SocketFragment that lists twenty outlets. On each resume it sets the device listener, shows a
 * progress dialog and posts status requests through messageHandler. onReceiveData copies a
 * matching device's data into the shared attributes map and posts RECEIVED. Handling RECEIVED
 * checks the device password, redraws the arm state and rebuilds the outlet beans before pushing
 * them to the fragment. The fragment calls back through sendControl, requestStatus, getMacAddress
 * and getDataManager, which rely on the fields set in onCreate.
 */
package com.selbenix.moudle.w19;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.ByteUtil;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W19 extends BaseActivity implements
        View.OnClickListener  {
    /**
     * Rebuilt on each RECEIVED with twenty entries, Outlet01 to Outlet20 in order. The same list
     * object is handed to the fragment, so a later clear and refill also changes what the fragment
     * holds.
     */
    ArrayList<SocketBean> socketBeans = new ArrayList<>();
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private ImageView menuIcon;
    private TextView titleView;
    private ImageView alarmNumIcon;
    private ImageView timingIcon;
    private ImageView infoIcon;
    private ImageView zoneIcon;
    private ImageView armIcon;
    private ImageView disarmIcon;
    private ImageView stayIcon;
    private ProgressDialog progressDialog;
    private Dialog passwordDialog;
    private PagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private String[] titles;
    private ScaleAnimation buttonAnimation;
    private SocketFragment socketFragment;
    private GizWifiDevice device;
    /**
     * Runs on the main thread and decodes msg.what as a handler_key ordinal, so every message must
     * be sent with handler_key.X.ordinal(). Any other what value throws an index error here.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogUtils.dismissDialog(progressDialog);
                    try{
                        // Cancels the retry and the 10-second timeout scheduled by queryStatus, so
                        // a reply that arrives in time shows no timeout toast.
                        messageHandler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        messageHandler.removeMessages(handler_key.GET_STATUE.ordinal());
                        // A null or empty map leaves both the screen and the fragment as they
                        // were.
                        if(attributes != null && attributes.size() > 0){
                            // Password arrives as a byte array and is turned into hex text so
                            // checkPassword can compare it with text values.
                            String password = ByteUtil.bytesToHex((byte[]) attributes.get("Password"));
                            checkPassword(password);
                            // Concatenating with "" turns any value into a string, including
                            // "null" for a missing key, which updateArmState ignores because it is
                            // not 0, 1 or 2.
                            String armState = attributes.get("Arm_Disarm") + "";
                            updateArmState(armState);
                            socketBeans.clear();
                            // Each cast unboxes into addSocketItem's boolean parameter, so a
                            // missing or non-Boolean outlet key throws. The catch below then drops
                            // the rest of this update, and the fragment keeps its previous states.
                            addSocketItem((Boolean) attributes.get("Outlet01"));
                            addSocketItem((Boolean) attributes.get("Outlet02"));
                            addSocketItem((Boolean) attributes.get("Outlet03"));
                            addSocketItem((Boolean) attributes.get("Outlet04"));
                            addSocketItem((Boolean) attributes.get("Outlet05"));
                            addSocketItem((Boolean) attributes.get("Outlet06"));
                            addSocketItem((Boolean) attributes.get("Outlet07"));
                            addSocketItem((Boolean) attributes.get("Outlet08"));
                            addSocketItem((Boolean) attributes.get("Outlet09"));
                            addSocketItem((Boolean) attributes.get("Outlet10"));
                            addSocketItem((Boolean) attributes.get("Outlet11"));
                            addSocketItem((Boolean) attributes.get("Outlet12"));
                            addSocketItem((Boolean) attributes.get("Outlet13"));
                            addSocketItem((Boolean) attributes.get("Outlet14"));
                            addSocketItem((Boolean) attributes.get("Outlet15"));
                            addSocketItem((Boolean) attributes.get("Outlet16"));
                            addSocketItem((Boolean) attributes.get("Outlet17"));
                            addSocketItem((Boolean) attributes.get("Outlet18"));
                            addSocketItem((Boolean) attributes.get("Outlet19"));
                            addSocketItem((Boolean) attributes.get("Outlet20"));
                            // Hands the new list to the fragment, which redraws through its own
                            // handler. refreshPager then rebinds the single tab.
                            socketFragment.setBeans(socketBeans);
                            refreshPager();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                // Fires 10 seconds after queryStatus, but only if RECEIVED has not removed it
                // first.
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(MainControlActivity_W19.this, R.string.no_data_response);
                    break;
                // Sent once right away and once after 2 seconds by queryStatus, and also by
                // requestStatus. Without a device nothing is asked.
                case GET_STATUE:
                    if(device != null){
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                default:
                    break;
            }
        }

        // Notifies the adapter and rebinds the indicator on every update so the tab stays in step
        // with the pager. This is the only place the indicator is made visible, after data with
        // values has arrived.
        private void refreshPager() {
            pagerAdapter.notifyDataSetChanged();
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_k7);
        buttonAnimation = AnimationFactory.createScaleAnimation();
        // One title means one page, because PagerAdapter.getCount follows this array's length.
        titles = new String[]{
                getResources().getString(R.string.main_control_title)};
        // May be null when the intent lacks the extra. queryStatus and the GET_STATUE branch check
        // for null, while getMacAddress, checkPassword and onReceiveData expect it to be set.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        // Must run before PagerAdapter is built, because the adapter's constructor adds the
        // socketFragment that initViews creates.
        initViews();
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new PagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.vp_indicator);
        bindClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume refreshes the screen after returning from the screens launched
        // by onClick.
        queryStatus();
    }

    /**
     * Sets this activity's listener on the device so data reaches onReceiveData. It then shows the
     * progress dialog, asks for status now and again after 2 seconds, and arms a 10-second
     * timeout, and RECEIVED cancels both pending messages. The title shows the device remark, or
     * the product name when the remark is empty.
     */
    private void queryStatus() {
        if (device != null) {
            device.setListener(deviceListener);
            DialogUtils.showDialog(this,progressDialog);
            messageHandler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
            messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),2000);
            messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(),10*1000);

            if (device != null) {
                if (StringUtils.isEmpty(device.getRemark())) {
                    titleView.setText(device.getProductName());
                } else {
                    titleView.setText(device.getRemark());
                }
            }
        }
    }

    private void initViews() {
        menuIcon = (ImageView) findViewById(R.id.ivMenu);
        titleView = (TextView) findViewById(R.id.tvTitle_main);
        alarmNumIcon = (ImageView) findViewById(R.id.iv_main_baojinghaoma);
        timingIcon = (ImageView) findViewById(R.id.iv_main_dingshibcf);
        infoIcon = (ImageView) findViewById(R.id.iv_main_baojingjilu);
        zoneIcon = (ImageView) findViewById(R.id.iv_main_fangqushezhi);
        armIcon = (ImageView) findViewById(R.id.main_bufang);
        disarmIcon = (ImageView) findViewById(R.id.main_cefang);
        stayIcon = (ImageView) findViewById(R.id.main_liushou);
        // Shown only by queryStatus, and dismissed on RECEIVED, on the timeout and in onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog
                .setMessage(getResources().getString(R.string.loging));
        // The only SocketFragment instance: it is the pager's single page and the target of
        // setBeans.
        socketFragment = new SocketFragment();
    }


    private void bindClicks() {
        menuIcon.setOnClickListener(this);
        alarmNumIcon.setOnClickListener(this);
        timingIcon.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        zoneIcon.setOnClickListener(this);
        armIcon.setOnClickListener(this);
        disarmIcon.setOnClickListener(this);
        stayIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.iv_main_baojinghaoma:
                Intent alarmNumIntent = new Intent(this,AlarmNumActivity.class);
                alarmNumIntent.putExtra("GizWifiDevice",device);
                startActivity(alarmNumIntent);
                break;
            case R.id.iv_main_baojingjilu:
                Intent infoIntent = new Intent(this, DeviceManageDetailActivity.class);
                infoIntent.putExtra("deviceType","W19");
                infoIntent.putExtra("GizWifiDevice",device);
                startActivity(infoIntent);
                break;
            case R.id.iv_main_dingshibcf:
                Intent timingIntent = new Intent(this, TimingActivity.class);
                timingIntent.putExtra("GizWifiDevice",device);
                startActivity(timingIntent);
                break;
            case R.id.iv_main_fangqushezhi:
                Intent zoneIntent = new Intent(this, FangquActivity.class);
                zoneIntent.putExtra("GizWifiDevice",device);
                zoneIntent.putExtra("deviceType","W19");
                startActivity(zoneIntent);
                break;
            case R.id.main_bufang:
                sdkHolder.sendCommand(device, "Arm_Disarm", "0");
                armIcon.startAnimation(buttonAnimation);
                break;
            case R.id.main_cefang:
                sdkHolder.sendCommand(device, "Arm_Disarm", "1");
                disarmIcon.startAnimation(buttonAnimation);
                break;
            case R.id.main_liushou:
                sdkHolder.sendCommand(device, "Arm_Disarm", "2");
                stayIcon.startAnimation(buttonAnimation);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights one of the three mode icons for "0", "1" or "2" and leaves the icons unchanged
     * for any other value, such as "null". In every case it stops the press animations started in
     * onClick.
     */
    private void updateArmState(String result) {
        if (("0").equals(result)) {
            armIcon.setImageResource(R.drawable.new_arm);
            disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
            stayIcon.setImageResource(R.drawable.new_stay_unchecked);
        } else if (("1").equals(result)) {
            armIcon.setImageResource(R.drawable.new_arm_unchecked);
            disarmIcon.setImageResource(R.drawable.new_disarm);
            stayIcon.setImageResource(R.drawable.new_stay_unchecked);
        } else if (("2").equals(result)) {
            armIcon.setImageResource(R.drawable.new_arm_unchecked);
            disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
            stayIcon.setImageResource(R.drawable.new_stay);
        }
        try{
            stayIcon.clearAnimation();
            disarmIcon.clearAnimation();
            armIcon.clearAnimation();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private enum handler_key {
        RECEIVED, GET_STATUE,GET_STATUE_TIMEOUT
    }

    /**
     * Serves fragments by position while the page count comes from titles. Both hold one element
     * here; a titles array longer than fragments would make getItem throw.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(socketFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titles, so with one title every position maps to
            // index 0.
            return titles[position % titles.length];
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages keeps a pending status request or timeout from
        // reaching the destroyed activity. The device is then unsubscribed and its listener
        // cleared.
        DialogUtils.dismissDialog(progressDialog,passwordDialog);
        messageHandler.removeCallbacksAndMessages(null);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if(dataMap.isEmpty())
            return;
        if(device.getDid().equalsIgnoreCase(this.device.getDid())){
            attributes.clear();
            attributes.putAll(dataMap);
            messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }


    /**
     * Stores the localized on or off text rather than the boolean. SocketFragment compares that
     * text with R.string.on to choose the icon and the toggle state.
     */
    public void addSocketItem(boolean on){
        SocketBean bean = new SocketBean();
        if(on){
            bean.setOnoff(getResources().getString(R.string.on));
        }else{
            bean.setOnoff(getResources().getString(R.string.off));
        }
        socketBeans.add(bean);
    }
    /**
     * Called by the fragment's toggles with keys Outlet01 to Outlet20 and the toggle's Boolean.
     */
    public void sendControl(String key,Object value){
        sdkHolder.sendCommand(device,key,value);
    }

    /**
     * Lets the fragment trigger one more status request, for example after a rename, without the
     * progress dialog or the timeout.
     */
    public void requestStatus(){
        messageHandler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
    }

    public String getMacAddress() {
        return device.getMacAddress();
    }

    public SensorNameStore getDataManager() {
        return userSession;
    }
    
    /**
     * Does nothing for an empty password. The password is accepted when it equals the literal
     * 123456 or the one saved for this device's did. Otherwise a password dialog is created,
     * unless one is already showing, and its callback saves whatever data it receives for the did.
     */
    protected void checkPassword(String password) {
        if (StringUtils.isEmpty(password)) {
            return;
        }
        final String did = device.getDid();
        String storedPwd = userSession.getPassword(did);
        if (!password.equals("123456") && !password.equals(storedPwd)) {
            if (passwordDialog == null || !passwordDialog.isShowing()) {
                passwordDialog = DialogUtils.createPasswordDialog(
                        MainControlActivity_W19.this, password,
                        new DialogCallback() {
                            @Override
                            public void onAction(String data, DialogInterface dialog) {
                                userSession.savePassword(did, data);
                            }
                        }, 6);
                DialogUtils.showDialog(this,passwordDialog);

            }
        }
    }
}
