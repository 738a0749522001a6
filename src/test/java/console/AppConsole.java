package console;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start: the server stand-ins on this machine, then the app under Robolectric from its
 * launcher screen. Each screen is printed (its Activity, then the ids and texts of its shown views);
 * typed lines drive it:
 *   tap ID [N] | long ID [N] | item LISTID N | swipe ID X,Y X,Y... | type ID TEXT | say TEXT | back | wait SECONDS | show | quit
 * Each text the app reads aloud is printed as "speaks: TEXT".
 */
public class AppConsole {
    static final String LAUNCHER = "com.zenlavex.homemate.common.launch.LaunchActivity";

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // a bound service is created and hands its binder over, as on a phone (the colour light's pages)
        System.setProperty("robolectric.bindRealServices", "true");
        Result r = JUnitCore.runClasses(Session.class);
        for (Failure f : r.getFailures()) {
            System.out.println("stopped: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {PhoneGeocoder.class, PhoneWifi.class})
    public static class Session {
        @Test
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            phoneLocated(StandInHook.startAndPointApp());
            ScreenDriver d = new ScreenDriver();
            d.start((Class<? extends Activity>) Class.forName(LAUNCHER), null);
            d.settle(3000);
            System.out.print(d.dump());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            android.speech.tts.TextToSpeech tts = null;
            int spoken = 0;
            System.out.print("> ");
            System.out.flush();
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+", 3);
                String cmd = w[0];
                boolean ok = true;
                try {
                    switch (cmd) {
                        case "":
                        case "show":
                            break;
                        case "quit":
                        case "exit":
                            return;
                        case "tap":
                            ok = w.length > 1 && d.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                            break;
                        case "long":
                            ok = w.length > 1 && d.longTap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                            break;
                        case "item":
                            ok = w.length > 2 && d.item(w[1], Integer.parseInt(w[2]));
                            break;
                        case "swipe":
                            ok = w.length > 2 && d.swipe(w[1], 0, points(w[2]));
                            break;
                        case "type":
                            ok = w.length > 2 && d.type(w[1], w[2]);
                            break;
                        case "say":
                            ok = w.length > 1 && say(line.trim().substring(3).trim());
                            break;
                        case "back":
                            d.back();
                            break;
                        case "wait":
                            d.settle((long) (1000 * Double.parseDouble(w.length > 1 ? w[1] : "1")));
                            break;
                        default:
                            System.out.println("commands: tap ID [N] | long ID [N] | item LISTID N | swipe ID X,Y X,Y... | type ID TEXT | say TEXT | back | wait SECONDS | show | quit");
                            ok = true;
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                if (!ok) {
                    System.out.println("(no such view shown)");
                }
                d.settle(1500);
                if (d.current() == null) {
                    System.out.println("(the app has closed)");
                    return;
                }
                System.out.print(d.dump());
                if (ShadowTextToSpeech.getLastTextToSpeechInstance() != tts) {
                    tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
                    spoken = 0;
                }
                java.util.List<String> texts = tts == null ? java.util.Collections.<String>emptyList()
                        : org.robolectric.Shadows.shadowOf(tts).getSpokenTextList();
                for (; spoken < texts.size(); spoken++) {
                    System.out.println("speaks: " + texts.get(spoken));
                }
                System.out.print("> ");
                System.out.flush();
            }
        }

        /** Hands the text to the app's latest speech recogniser as what it heard, partial then final. */
        private static boolean say(String text) {
            android.speech.SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            if (recognizer == null) {
                return false;
            }
            android.os.Bundle heard = new android.os.Bundle();
            heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                    new java.util.ArrayList<>(java.util.Collections.singletonList(text)));
            org.robolectric.Shadows.shadowOf(recognizer).triggerOnPartialResults(heard);
            org.robolectric.Shadows.shadowOf(recognizer).triggerOnResults(heard);
            return true;
        }

        /** "X,Y X,Y ...": points as fractions of a view's width and height. */
        private static float[][] points(String text) {
            String[] pairs = text.trim().split("\\s+");
            float[][] points = new float[pairs.length][];
            for (int i = 0; i < pairs.length; i++) {
                String[] xy = pairs[i].split(",");
                points[i] = new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
            }
            return points;
        }

        /**
         * The phone has a location fix in Shenzhen, a city the stand-ins' channel and IR data know
         * (the channel pages and the country list locate the phone); its geocoder names the nearest
         * place of stubs/data/places.json.
         */
        private static void phoneLocated(standin.StandIns si) {
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(
                    android.content.Context.LOCATION_SERVICE);
            android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            here.setLatitude(22.54);
            here.setLongitude(114.06);
            here.setTime(System.currentTimeMillis());
            org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            org.robolectric.Shadows.shadowOf(lm).simulateLocation(here);
            PhoneGeocoder.setPlaces(PhoneGeocoder.read(si.store().file("places.json").getAsJsonArray()));
        }
    }
}
