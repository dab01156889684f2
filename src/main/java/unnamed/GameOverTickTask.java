package unnamed;

import java.util.TimerTask;

/**
 * Timer task that passes GameEngine's current values to the engine's
 * two update calls; failures are logged as game-over errors.
 */
final class GameOverTickTask extends TimerTask {

    GameOverTickTask(GameEngine parent) {
    }

    public final void run() {
        try {

            // Integer division. For example, stage 4 gives 400 / 9 = 44.
            int dx = GameEngine.stageNumber * 100 / 9;

            LicenseChecker.gameEngine.getCollisionOffset(
                    dx, GameEngine.getLastScore(),
                    GameEngine.stageNumber);

            int dy = GameEngine.stageNumber * 100 / 9;

            // Gets the previous stage number, while getCollisionOffset gets the current one.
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
