// Stand-in for q.rorbin:badgeview (not served here); not that library. Own code written from its callers.
package q.rorbin.badgeview;

import android.view.View;

/** A count drawn over the top end corner of a target view. */
public interface Badge {

    /** A number of 0 or less hides the badge. */
    Badge setBadgeNumber(int number);

    /** Moves the badge in from the target's top end corner by the given amounts (dp or px). */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Draws the badge over the target, which must be a ViewGroup. */
    Badge bindTarget(View target);
}
