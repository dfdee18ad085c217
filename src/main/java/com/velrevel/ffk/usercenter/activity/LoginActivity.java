package com.velrevel.ffk.usercenter.activity;

import android.view.View;
import android.widget.EditText;

import com.velrevel.ffk.R;
import com.velrevel.ffk.base.PlainActivity;
import com.velrevel.transport.usercenter.dto.User;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.Session;

/**
 * Stand-in for the sign-in service: one field for the user id; OK signs that user in (stored in
 * Session, with the id as its ticket) and closes the screen.
 */
public class LoginActivity extends PlainActivity {
    private EditText mUserId;

    public LoginActivity() {
        super(R.layout.activity_login, R.string.title_login);
    }

    @Override
    protected void initView() throws Exception {
        mUserId = (EditText) findViewById(R.id.login_user_id);
    }

    @Override
    protected void setListener() throws Exception {
        findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = mUserId.getText().toString().trim();
                if (SKTextUtil.isNull(id)) {
                    return;
                }
                User user = new User();
                user.setId(id);
                user.setTicket(id);
                Session.getInstance().setUserInfo(user);
                finish();
            }
        });
    }
}
