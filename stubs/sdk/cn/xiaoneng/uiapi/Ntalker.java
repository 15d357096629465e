// Stand-in in stubs/ for XiaoNeng's Ntalker customer-service SDK: no service behind it; logout()
// does nothing (no one is ever logged in).
package cn.xiaoneng.uiapi;

public class Ntalker {
    private static final Ntalker INSTANCE = new Ntalker();

    private Ntalker() {
    }

    public static Ntalker getInstance() {
        return INSTANCE;
    }

    public void logout() {
    }
}
