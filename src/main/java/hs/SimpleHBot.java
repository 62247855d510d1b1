package hs;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class SimpleHBot extends AdvancedRobot {

    private boolean turnLeft = true;
    private boolean runAway = false;
    private int counter = 0;
    private int turns[] = new int[2];
    private int turn = 0;
    private int schietTeller = 4;

    public void run() {
        // Queue movement first so the robot keeps driving during the blocking full radar sweep
        // below.
        setAhead(1000);
        execute();

        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        setAdjustRadarForRobotTurn(true);

        turnRadarRight(360);

        turns[0] = 0;

        while (true) {
            setAhead(1000);
            execute();
            if (turnLeft) {
                turnRadarRight(10);
            } else {
                turnRadarLeft(10);
            }
            turn++;
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        // Angle between the radar and the target
        double graden = Utils.normalRelativeAngleDegrees(
                getHeading() + e.getBearing() - getRadarHeading());
        if (Math.abs(graden) <= 3) {
            //If radar is near the target, keep it locked on
            setTurnRadarRight(graden);

            //If target is moving, spread the shots around it
            if (Math.abs(e.getVelocity()) > 1) {
                // The offset runs +4, -3, +2, -1, 0 degrees as schietTeller counts 4 down to 0,
                // alternating sides of the target.
                setTurnGunRight(
                        getRadarHeading() - getGunHeading() + Math.pow(-1, schietTeller) * schietTeller);
                if (getGunHeat() == 0) {
                    // Step the offset only when a shot is fired, so every bullet gets the next
                    // spread angle.
                    schietTeller--;
                    if (schietTeller < 0) {
                        schietTeller = 4;
                    }
                    setFire(3);
                }
            } else {
                setTurnGunRight(getRadarHeading() - getGunHeading());
                if (getGunHeat() == 0) {
                    setFire(3);
                }
            } 
        } else {
            //If radar is far from the target, turn it towards the target
            setTurnRadarRight(graden);
        }
        execute();
    }

    public void onHitByBullet(HitByBulletEvent e) {
        //If we don't already run away, reverse direction
        if (!runAway) {
            turnLeft = !turnLeft;
            if (turnLeft) {
                turnLeft(180);
            } else {
                turnRight(180);
            }
        }
        // counter cycles 0, 1, 2, so the rate check below runs on every third hit.
        counter = (counter + 1) % 3;
        //Every third hit, check how fast the hits come in
        if (counter == 0) {
            // turn rises by one each main-loop pass, so turns[0] is always the newer count.
            turns[1] = turns[0];
            turns[0] = turn;

            // Double division, so equal turn counts print Infinity instead of throwing.
            out.println(3.0 / (turns[0] - turns[1]));
            if (((turns[0] - turns[1]) != 0)
                    && ((4 / (turns[0] - turns[1])) > 1)) {
                runAway = true;
            }
        }
    }

    public void onHitWall(HitWallEvent e) {
        //If bot hits a wall, back off and turn along the wall
        runAway = false;
        back(5);
        if (turnLeft) {
            turnLeft(90 - e.getBearing());
        } else {
            turnRight(90 + e.getBearing());
        }
        setAhead(1000);
        execute();

    }
}
