package q.rorbin.badgeview;

/**
 * Stand-in for the badge library's badge (not served by any registry).
 */
public interface Badge {
    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextColor(int color);

    Badge setBadgeNumber(int badgeNumber);
}
