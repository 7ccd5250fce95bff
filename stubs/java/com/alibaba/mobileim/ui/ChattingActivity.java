/*
 * Holds one ChattingFragment, added only when there is no saved state so a recreated activity does
 * not stack a second; the fragment builds its view from the advice made for
 * CHATTING_FRAGMENT_POINTCUT and the intent's contact extra.
 */
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's chat screen (customer-service chat; no registry serves the SDK),
 * which YWIMKit's chat intents open: a Fragment that makes the advice bound to the chat screen,
 * shows its title view at the top on its background and names the contact; no messages.
 */
public class ChattingActivity extends FragmentActivity {

    public static final String ACTION_CHATTING = "com.alibaba.mobileim.action.CHATTING";
    public static final String EXTRA_CONTACT = "contact";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChattingFragment()).commit();
        }
    }

    public static class ChattingFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            BaseAdvice advice = AdviceBinder.makeAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT);
            if (advice instanceof CustomChattingTitleAdvice) {
                layout.addView(((CustomChattingTitleAdvice) advice).getCustomTitleView(this, getActivity(),
                        inflater, new YWConversation() {
                        }));
            }
            if (advice instanceof CustomChattingBackgroundAdvice) {
                layout.setBackgroundResource(((CustomChattingBackgroundAdvice) advice).getChattingBackgroundResId());
            }
            TextView contact = new TextView(getActivity());
            contact.setText(getActivity().getIntent().getStringExtra(EXTRA_CONTACT));
            layout.addView(contact);
            return layout;
        }
    }
}
