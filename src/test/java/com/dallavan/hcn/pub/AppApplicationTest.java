package com.dallavan.hcn.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @After
    public void clearSession() {
        AppApplication.loginUserVo = null;
    }

    @Test
    public void storedSessionIsRestoredAtStartOnlyWithAToken() {
        LoginUserVo user = new LoginUserVo();
        user.userId = "1001";
        LocalDataUtil.getInstance().setLoginUser(user);
        AppApplication application = (AppApplication) RuntimeEnvironment.getApplication();

        AppApplication.loginUserVo = null;
        application.onCreate();
        assertNull(AppApplication.loginUserVo);

        LocalDataUtil.getInstance().setAccessToken("token");
        application.onCreate();
        assertEquals("1001", AppApplication.loginUserVo.userId);
    }
}
