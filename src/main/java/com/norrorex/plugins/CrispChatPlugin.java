/*
 * Opens the Crisp support chat from the web layer. load configures the SDK once with the website
 * ID. startChat copies whatever identity and session fields the call carries into Crisp and then
 * launches the chat activity. resetChatSession clears the current session.
 */
package com.norrorex.plugins;

import android.content.Intent;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import im.crisp.client.ChatActivity;
import im.crisp.client.Crisp;
import im.crisp.client.data.SessionEvent;

@CapacitorPlugin(name = "CrispChat")
public class CrispChatPlugin extends Plugin {

    @Override
    public void load() {
        Crisp.configure(getActivity().getApplicationContext(), "YOUR_CRISP_WEBSITE_ID");
    }

    @PluginMethod
    public void resetChatSession(PluginCall call){
        Crisp.resetChatSession(getActivity());
        call.resolve();
    }

    @PluginMethod
    public void startChat(PluginCall call){
        // Each identity field (token, nickname, avatar, email) is set only when the call contains
        // it.
        String chatId = call.getString("chatId");
        if (chatId != null){
            Crisp.setTokenID(getActivity().getApplicationContext(), chatId);
        }
        String name = call.getString("name");
        if (name != null){
            Crisp.setUserNickname(name);
        }
        String photo = call.getString("photo");
        if (photo != null){
            Crisp.setUserAvatar(photo);
        }
        String email = call.getString("email");
        if (email != null){
            Crisp.setUserEmail(email);
        }

        // Only these five keys are forwarded as session strings, and each is skipped when absent.
        // platform is then always set to android.
        String[] propNames = {"momUserId", "stage", "tariff", "pregnancyWeek", "childbirthType"};
        for (String propName : propNames) {
            String propValue = call.getString(propName);
            if (propValue != null){
                Crisp.setSessionString(propName, propValue);
            }
        }

        Crisp.setSessionString("platform", "android");

        // A session event is pushed on every startChat, so opening the chat several times adds one
        // event each time.
        Crisp.pushSessionEvent(new SessionEvent("test-bot", SessionEvent.Color.BLUE));

        Intent intent = new Intent(getActivity(), ChatActivity.class);
        getActivity().startActivity(intent);
        call.resolve();
    }
}
