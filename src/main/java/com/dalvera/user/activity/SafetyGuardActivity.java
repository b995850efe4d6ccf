/*
 * Fills a single safety-feature explainer screen from the "type" string extra. initView looks up
 * four rows of primary and secondary text views, a note view, the title and an image. initData
 * then picks one of four content sets: recording, number, certification or insurance. Each case
 * writes its texts and picture and hides the rows it doesn't use. A type matching none of the
 * cases leaves the views as the layout defines them. The content is chosen once in onCreate, so a
 * hidden row is never shown again on the same screen.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.utils.ActivityStackManager;

public class SafetyGuardActivity extends SwipeBackActivity {
    /**
     * Rows are numbered 1 to 4, each with a primary and a secondary line; guardNote is the extra
     * footnote line.
     */
    private TextView titleText,guard1Primary,guard1Secondary,guard2Primary,guard2Secondary,guard3Primary,guard3Secondary,guard4Primary,guard4Secondary,guardNote;
    private ImageView guardImage;
    private void initData() {
        String type=getIntent().getStringExtra("type");
        // A String switch compares with equals, so only exact, case-sensitive matches select a
        // case.
        switch (type){
            // recording keeps every row visible and writes empty text into the lines it doesn't
            // use instead of hiding them.
            case "recording":
                guard1Primary.setText("");
                guard1Secondary.setText("司机端全程开启录音，保障您的安全");
                guard2Primary.setText("");
                guard2Secondary.setText("可向平台申请核查录音，有依有据");
                guard3Primary.setText("录音不占用你的网络流量");
                guard3Secondary.setText("您开启录音开关后，由司机端进行录音");
                guard4Primary.setText("");
                guard4Secondary.setText("");
                guardNote.setText("");
                titleText.setText("行程录音守护");
                guardImage.setImageResource(R.drawable.img_recording);
                break;
            // number uses only rows 1 and 2, hides both lines of rows 3 and 4, and keeps the note.
            case "number":
                guard1Primary.setText("号码加密，通过“虚拟中间号”联系车主");
                guard1Secondary.setText("每个订单的虚拟中间号都不相同，保障车主、乘客手机号互不可见");
                guard2Primary.setText("行程结束1小时后，号码保护失效");
                guard2Secondary.setText("虚拟中间号失效后车主、乘客之间不能再互相联系，避免个人号码泄露，充分保障用户隐私");
                guard3Primary.setVisibility(View.GONE);
                guard3Secondary.setVisibility(View.GONE);
                guard4Primary.setVisibility(View.GONE);
                guard4Secondary.setVisibility(View.GONE);
                guardNote.setText("注：受运营商服务和网络环境限制，号码保护服务可能出现不稳定的情况");
                titleText.setText("");
                guardImage.setImageResource(R.drawable.img_number);
                break;
            // certification fills the secondary lines of rows 1, 3 and 4, and hides the note
            // instead of blanking it.
            case "certification":
                guard1Primary.setText("");
                guard1Secondary.setText("招募25-50周岁，5年及以上驾龄，双证合一（身份证、驾驶证）");
                guard2Primary.setText("");
                guard2Secondary.setText("");
                guard3Primary.setText("");
                guard3Secondary.setText("通过入职测试、人证核实、面试、路考、和岗前培训后才可正式上岗");
                guard4Primary.setText("");
                guard4Secondary.setText("人脸识别后方可接单，上线状态系统服务质检");
                guardNote.setVisibility(View.GONE);
                titleText.setText("");
                guardImage.setImageResource(R.drawable.img_certification);
                break;
            // insurance hides row 4 and the note, while row 1 stays visible with empty text.
            case "insurance":
                guard1Primary.setText("");
                guard1Secondary.setText("");
                guard2Primary.setText("专人专线服务");
                guard2Secondary.setText("7x24小时应急响应、安全专员一对一服务、严重伤亡抢救费先行垫付、理赔进展实时同步");
                guard3Primary.setText("极速处理事故");
                guard3Secondary.setText("保险公司现场勘查、定损维修全程跟踪、专人对接同步进展等");
                guard4Primary.setVisibility(View.GONE);
                guard4Secondary.setVisibility(View.GONE);
                guardNote.setVisibility(View.GONE);
                titleText.setText("");
                guardImage.setImageResource(R.drawable.img_insurance);
                break;
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            finish();
        });
        guard1Primary = findViewById(R.id.tv_guard_1_1);
        guard1Secondary = findViewById(R.id.tv_guard_1_2);
        guard2Primary = findViewById(R.id.tv_guard_2_1);
        guard2Secondary = findViewById(R.id.tv_guard_2_2);
        guard3Primary = findViewById(R.id.tv_guard_3_1);
        guard3Secondary = findViewById(R.id.tv_guard_3_2);
        guard4Primary = findViewById(R.id.tv_guard_4_1);
        guard4Secondary = findViewById(R.id.tv_guard_4_2);
        guardNote = findViewById(R.id.tv_guard_5);
        titleText = findViewById(R.id.tv_title);
        guardImage = findViewById(R.id.iv_guard);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_guard);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        setStatusBar(getResources().getColor(R.color.white));
        ActivityStackManager.getInstance().addActivity(this);
        // initView must run first so the fields that initData writes to are set.
        initView();
        initData();
    }
}
