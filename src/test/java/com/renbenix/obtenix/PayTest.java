/*
 * Checks which code payByZFB sends to the caller's Handler: PayTask answers unpaid unless a test
 * switches it to paid, and the answer's what must equal PayMethod's fail or success code. pay()
 * builds a throwaway activity, starts the payment and pumps the main looper until an answer
 * arrives.
 */
package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.renbenix.obtenix.pay.PayMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Paying by Alipay through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final List<Integer> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.what);
        }
    };

    @After
    public void unpaid() {
        // The flag in PayTask is static, so without this reset a paid test would make later tests
        // see success.
        PayTask.answerPaidForTest(false);
    }

    private int pay() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.application.payByZFB(activity, "order=1", handler);
        // Polls at most 100 times, 50 ms apart, about 5 s in all; if no answer came, get(0)
        // throws.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    @Test
    public void unpaidOrderAnswersPayFail() throws InterruptedException {
        assertEquals(PayMethod.PAY_FAIL, pay());
    }

    @Test
    public void paidOrderAnswersPaySuccess() throws InterruptedException {
        PayTask.answerPaidForTest(true);
        assertEquals(PayMethod.PAY_SUCCESS, pay());
    }
}
