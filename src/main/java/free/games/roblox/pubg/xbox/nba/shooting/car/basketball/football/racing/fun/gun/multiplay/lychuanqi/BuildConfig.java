package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.fun.gun.multiplay.lychuanqi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.fun.gun.multiplay.lychuanqi";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "30.1";
}
