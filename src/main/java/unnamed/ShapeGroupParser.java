/*
 * Reads one Lottie circle shape object field by field from a JSON stream and builds a CircleShape.
 * Each key is matched by its index in propertyNames; keys that match none are skipped, and fields
 * never seen stay null or at their defaults.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.CircleShape;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

class ShapeGroupParser {

    private static JsonReader.Options propertyNames = JsonReader.Options.of(
            "", "", "", "", "");

    private ShapeGroupParser() {
    }

    static CircleShape parse(JsonReader reader, LottieComposition composition, int version)
            throws IOException {
        String name = null;
        AnimatableValue<PointF, PointF> position = null;
        AnimatablePointValue sizeAnimation = null;
        // hidden starts true only when version is 3; a later key at index 4 overrides it.
        boolean hidden = version == 3;
        boolean reversed = false;

        while (reader.hasNext()) {
            switch (reader.selectName(propertyNames)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    position = AnimatablePathValueParser.parsePosition(reader, composition);
                    break;
                case 2:
                    sizeAnimation = AnimatableValueParser.parsePoint(reader, composition);
                    break;
                case 3:
                    reversed = reader.nextBoolean();
                    break;
                case 4:
                    // For example, a value of 3 sets hidden to true, and 1 sets it to false.
                    hidden = reader.nextInt() == 3;
                    break;
                default:
                    // Unknown keys are skipped along with their values, so the reader stays
                    // positioned at the next key.
                    reader.skipName();
                    reader.skipValue();
            }
        }

        return new CircleShape(name, position, sizeAnimation, hidden, reversed);
    }

}
