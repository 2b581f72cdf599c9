/*
 * Runnable that asks the ProxyCore singleton to check for a proxy upgrade.
 */
package splash;

import app.raltatra.proxy.ProxyCore;

public final class CheckUpgradeTask implements Runnable {
    @Override
    public void run() {
        //检查代理更新
        ProxyCore.get().checkUpgrade();
    }
}
