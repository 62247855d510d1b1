/*
 * Runs ten-round battles of SimpleHBot against sample.TrackFire and sample.Walls, recording the
 * first robot's snapshot at the end of each turn. The tests then check movement, radar and gun
 * behaviour against those recordings. The recordings are built once before any test and shared by
 * all of them. The last test drives the bot without an engine, through a proxy peer that counts
 * calls and injects events.
 */
package hs;

import static org.junit.Assert.*;
import static robocode.util.Utils.normalRelativeAngle;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import org.junit.*;
import robocode.*;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class SimpleHBotTest {
    /**
     * Each inner list is one round, holding one snapshot per ended turn, in turn order.
     */
    static List<List<IRobotSnapshot>> still, moving;

    @BeforeClass
    public static void battles() {
        still = battle("sample.TrackFire");
        moving = battle("sample.Walls");
    }

    static List<List<IRobotSnapshot>> battle(String opponent) {
        List<List<IRobotSnapshot>> rounds = new ArrayList<>();
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        engine.addBattleListener(new BattleAdaptor() {
            public void onRoundStarted(RoundStartedEvent e) {
                // A fresh list per round makes each turn's snapshot land in the round it belongs
                // to.
                rounds.add(new ArrayList<>());
            }

            public void onTurnEnded(TurnEndedEvent e) {
                rounds.get(rounds.size() - 1).add(e.getTurnSnapshot().getRobots()[0]);
            }
        });
        // The true flag blocks until the battle is over, so rounds is complete when it is
        // returned.
        engine.runBattle(new BattleSpecification(10, new BattlefieldSpecification(),
                engine.getLocalRepository("hs.SimpleHBot*," + opponent)), true);
        engine.close();
        return rounds;
    }

    static boolean near(double radians, double degrees) {
        // Normalizing to the range minus pi to pi first makes 359 degrees and minus 1 degree
        // compare equal.
        return Math.abs(Math.toDegrees(normalRelativeAngle(radians)) - degrees) < 1e-9;
    }

    /** Whether a power 3 shot left that many degrees off the radar heading. */
    static boolean shot(List<List<IRobotSnapshot>> rounds, double degrees) {
        for (List<IRobotSnapshot> r : rounds) {
            // The loop starts at 2 because the aim is compared with the radar heading two turns
            // back.
            for (int t = 2; t < r.size(); t++) {
                // Power 3 adds 1 + 3/5 = 1.6 gun heat, so the jump still exceeds 1.4 after a
                // turn's cooling, while power 2 adds at most 1.4.
                if (r.get(t).getGunHeat() - r.get(t - 1).getGunHeat() > 1.4
                        && near(r.get(t - 1).getGunHeading() - r.get(t - 2).getRadarHeading(), degrees)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void patrol() {
        // Every round must start with forward motion, and in at least one round the radar must
        // turn 45 degrees on the first turn.
        assertTrue(moving.stream().allMatch(r -> r.get(0).getVelocity() > 0)
                && moving.stream().anyMatch(r -> near(r.get(1).getRadarHeading() - r.get(0).getRadarHeading(), 45)));
    }

    @Test
    public void stillTarget() {
        assertTrue(shot(still, 0) && !shot(still, 4));
    }

    @Test
    public void movingTarget() {
        assertTrue(shot(moving, 4) && shot(moving, -3) && shot(moving, 2) && shot(moving, -1));
    }

    @Test
    public void hitWall() {
        for (List<IRobotSnapshot> r : moving) {
            // u is declared outside the inner loop so the assertion can see where the stopped or
            // reversing stretch ended.
            for (int t = 1, u; t < r.size(); t++) {
                IRobotSnapshot s = r.get(t);
                if (s.getState() == RobotState.HIT_WALL && s.getEnergy() > 0
                        && s.getBodyHeading() == r.get(t - 1).getBodyHeading()) {
                    boolean back = false;
                    for (u = t + 1; u < r.size() && r.get(u).getVelocity() <= 0; u++) {
                        back |= r.get(u).getVelocity() < 0 || r.get(u).getState() == RobotState.HIT_ROBOT;
                    }
                    // Either the round ends while still stopped, or the bot backed off and then
                    // moves along a heading that is a multiple of 90 degrees, because four times
                    // that heading normalizes to 0.
                    assertTrue(u == r.size() || back && near(4 * r.get(u).getBodyHeading(), 0));
                }
            }
        }
    }

    @Test
    public void hitByBullet() {
        SimpleHBot bot = new SimpleHBot();
        HitByBulletEvent hit = new HitByBulletEvent(0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One-element arrays let the handler lambda update counters it captures.
        int[] passes = {0}, turns = {0};
        double[] radar = {0};
        InvocationHandler peer = (proxy, method, args) -> {
            turns[0] += method.getName().equals("turnBody") ? 1 : 0;
            // Loop passes 10 and 11 bring three hits each, 12 a hit, a wall, a hit.
            if (method.getName().equals("turnRadar")) {
                radar[0] += Math.toDegrees((double) args[0]);
                if (++passes[0] > 11) {
                    bot.onHitByBullet(hit);
                    if (passes[0] == 14) {
                        bot.onHitWall(new HitWallEvent(0));
                        bot.onHitByBullet(hit);
                        // The exception propagates out through bot.run, ending its loop so the
                        // counts can be checked.
                        throw new IllegalStateException();
                    }
                    bot.onHitByBullet(hit);
                    bot.onHitByBullet(hit);
                }
            }
            return null;
        };
        bot.setOut(new PrintStream(out));
        bot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IAdvancedRobotPeer.class}, peer));
        try {
            bot.run();
        } catch (IllegalStateException end) {
            // Six reversals, none running away, a wall turn, a reversal; 360, 12 sweeps right, 1 left.
            assertEquals(8, turns[0]);
            // With 10-degree sweeps, the total is 360 + 12 × 10 − 10 = 470.
            assertEquals(470, radar[0], 1e-9);
            assertEquals("0.3\n3.0\n", out.toString());
        }
    }
}
