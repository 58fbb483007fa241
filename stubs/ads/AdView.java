// Stand-in for the ad view (ad services are not rebuilt here); see README.
package ads;

/**
 * The ad view the decoder check waits for. The app creates none, so the wait is skipped.
 */
public class AdView {
    public boolean isLoaded() {
        return true;
    }
}
