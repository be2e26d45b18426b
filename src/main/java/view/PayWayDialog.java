/*
 * A dialog for choosing one of two payment methods and confirming. onCreate inflates the layout,
 * resets the static payWay to 1 and checks rb_wx_pay. From then on the radio group keeps payWay in
 * step: 2 for rb_ali_pay and 1 for anything else. The confirm button runs the listener passed to
 * the constructor.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmevia.sc.R;

/**
 * 选择支付方式: 微信或支付宝, 显示金额, 确认后交给调用者
 */
public class PayWayDialog extends Dialog {

    // 1 微信支付  2 支付宝支付
    public static int payWay = 1;

    private View.OnClickListener onConfirm;
    private TextView tvRechargeNum;

    public PayWayDialog(Context context, int themeResId, View.OnClickListener onConfirm) {
        super(context, themeResId);
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_way);
        tvRechargeNum = (TextView) findViewById(R.id.tv_recharge_num);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_pay_way);
        // Reset on each creation, since the static field outlives any one dialog.
        payWay = 1;
        group.check(R.id.rb_wx_pay);
        group.setOnCheckedChangeListener((g, checkedId) -> payWay = checkedId == R.id.rb_ali_pay ? 2 : 1);
        findViewById(R.id.btn_pay_confirm).setOnClickListener(onConfirm);
    }

    /**
     * tvRechargeNum is set in onCreate, which runs on first show; before that it is null. Input
     * "30" shows as ¥30.
     */
    public void setRechargeNum(String rechargeNum) {
        tvRechargeNum.setText("¥" + rechargeNum);
    }
}
