/*
 * Timer task that passes a value scaled from the stage number to the engine's collision and wave
 * calls, then sleeps 100 ms. Any Throwable is printed.
 */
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
            // Integer division truncates: stage 3 gives 300/9 = 33.
            int dx = GameEngine.stageNumber * 100 / 9;

            LicenseChecker.gameEngine.getCollisionOffset(
                    dx, GameEngine.getLastScore(),
                    GameEngine.stageNumber);

            int dy = GameEngine.stageNumber * 100 / 9;

            LicenseChecker.gameEngine.getWaveDelta(
                    dy, GameEngine.getLastScore(),
                    GameEngine.stageNumber - 1);

            Thread.sleep(100L);
        } catch (Throwable t) {
            System.out.println(
                    "Error in IASDK.gameOver "
                    + t);
        }
    }
}
