package unnamed;

import java.util.TimerTask;

/**
 * Timer task doing the same work as GameOverTickTask.
 */
final class GameOverTickTaskB extends TimerTask {

    GameOverTickTaskB(GameEngine parent) {
    }

    public final void run() {
        try {
            int dx = GameEngine.saveVersion * 100 / 9;

            LicenseChecker.gameEngine.getCollisionOffset(
                    dx, GameEngine.getLastScore(),
                    GameEngine.saveVersion);

            int dy = GameEngine.saveVersion * 100 / 9;

            LicenseChecker.gameEngine.getWaveDelta(
                    dy, GameEngine.getLastScore(),
                    GameEngine.saveVersion - 1);

            Thread.sleep(100L);
        } catch (Throwable t) {
            System.out.println(
                    "Error in IASDK.gameOver "
                    + t);
        }
    }
}
