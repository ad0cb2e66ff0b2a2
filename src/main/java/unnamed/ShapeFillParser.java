/*
 * Reads one shape-fill object from a Lottie JSON stream into a ShapeFill. Known keys are matched
 * by their position in NAMES, and any other key is skipped.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

class ShapeFillParser {

    /**
     * The order matters: selectName returns the index here, and the switch cases 0 to 5 follow it.
     */
    private static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "c", "o", "fillEnabled", "r", "hd");

    private ShapeFillParser() {
    }

    static ShapeFill parse(JsonReader reader, LottieComposition composition) throws IOException {
        String name = null;
        // The default 1 means a fill without an "r" key gets WINDING.
        int fillTypeInt = 1;
        AnimatableColorValue color = null;
        AnimatableIntegerValue opacity = null;
        // If the keys are missing, fillEnabled and hidden default to false and color and opacity
        // stay null.
        boolean fillEnabled = false;
        boolean hidden = false;
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    color = AnimatableValueParser.parseColor(reader, composition);
                    break;
                case 2:
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case 3:
                    fillEnabled = reader.nextBoolean();
                    break;
                case 4:
                    fillTypeInt = reader.nextInt();
                    break;
                case 5:
                    hidden = reader.nextBoolean();
                    break;
                default:
                    // Both the name and its value are skipped so the reader stays aligned on the
                    // next key.
                    reader.skipName();
                    reader.skipValue();
            }
        }

        // Only 1 maps to WINDING; any other value, e.g. 2 or 0, gives EVEN_ODD.
        Path.FillType type = fillTypeInt == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
        return new ShapeFill(name, fillEnabled, type, color, opacity, hidden);
    }
}
