/*
 * Declares DataManager, an empty class with no members or behaviour.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

class DataManager
