/*
 * Merges the user groups of a RoomUserList into caller-owned lists, skipping any user whose uid is
 * already present, and provides private helpers that reorder a list in place. Each public add
 * method passes one or more source lists to the list overload of addDistinct. That overload checks
 * membership with a linear uid scan, logs each decision and appends new users at the end.
 * Insertion order therefore decides the final order: addToAllUser adds the owner first, then
 * cpowner, super admins, admins and ordinary users. The sort helpers copy the list into an array,
 * sort it, then clear and refill the caller's list.
 */
package cn.symetix.gallavia.utils;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserSortUtil {

    /**
     * 是否使用客户端进行排序
     */
    public static final boolean CLIENT_SORT = false;

    /**
     * 按等级以及状态排序
     *
     * @param users 用户列表
     */
    private static void sortByLevelAndStatus(List<User> users) {
        // The list is copied into an array so Arrays.sort can be used; the sorted array is written
        // back into the same list at the end.
        User[] users_status = UserSortUtil.list2arr(users);
        Arrays.sort(users_status, (user, user2) -> {
            if (user.onLine) {
                return 0;
            }
            return 1;
        });

        Arrays.sort(users_status, (user, user2) -> {
            if (user.onLine != user2.onLine) {
                return 0;
            }
            if (user.mLevel > user2.mLevel) {
                return -1;
            } else if (user.mLevel == user2.mLevel) {
                return 0;
            } else {
                return 1;
            }
        });

        // Clearing and refilling keeps the caller's list instance, so other holders of that
        // reference see the new order; the list must therefore be mutable.
        users.clear();
        users.addAll(Arrays.asList(users_status));
    }

    /**
     * 爵位排序
     *
     * @param users 用户列表
     */
    private static void sortByPeerageLevel(List<User> users) {
        // Orders by fortune_level from getExtension(), highest first. Arrays.sort on objects is
        // stable, so users with equal levels keep their previous relative order.
        User[] pLevels = UserSortUtil.list2arr(users);
        Arrays.sort(pLevels, (user, user2) -> {
            if (user.getExtension().fortune_level > user2.getExtension().fortune_level) {
                return -1;
            } else if (user.getExtension().fortune_level == user2.getExtension().fortune_level) {
                return 0;
            } else {
                return 1;
            }
        });
        users.clear();
        users.addAll(Arrays.asList(pLevels));
    }

    /**
     * 将 List集合转换成数组
     *
     * @param users 用户列表
     */
    private static User[] list2arr(List<User> users) {
        // The array is sized once from users.size(), so the list must not change while it is being
        // copied.
        User[] user_status = new User[users.size()];
        for (int i = 0; i < users.size(); i++) {
            user_status[i] = users.get(i);
        }
        return user_status;
    }

    /**
     * 获取除房主和副房主以外的用户
     *
     * @param users 用户列表
     */
    private static List<User> getUsersWithoutOwnerAndAdmin(List<User> users) {
        // Builds a new list and leaves the input untouched; a user is dropped if either isOwner or
        // isVice is set.
        List<User> uList = new ArrayList<User>();
        for (User user : users) {
            if (!user.isOwner && !user.isVice) {
                uList.add(user);
            }
        }

        return uList;
    }

    /**
     * 判断列表中存在的用户
     *
     * @param users 用户列表
     * @param uid   用户ID
     */
    private static boolean isExsit(List<User> users, String uid) {
        // A null list is treated as empty and gives false. Each stored user's mUid must be
        // non-null for equals to be called, and a null uid never matches. Because the scan is
        // linear, adding n users to a list of m costs about n·m comparisons.
        for (int i = 0; users != null && i < users.size(); i++) {
            if (users.get(i).mUid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加用户
     *
     * @param users 用户列表
     * @param user  用户
     */
    private static void addDistinct(List<User> users, User user) {
        // Wraps the single user in a list so both overloads share one loop, null check and log
        // line; a null user is skipped there.
        List<User> up = new ArrayList<User>();
        up.add(user);
        UserSortUtil.addDistinct(users, up);
    }

    /**
     * 添加用户（去重）
     *
     * @param users 用户列表
     * @param upts  用户列表
     */
    private static void addDistinct(List<User> users, List<User> upts) {
        // A null or empty source list returns without touching users.
        if (upts == null || upts.size() == 0)
            return;

        for (User u : upts) {
            if (u != null) {
                // The check runs against users as it grows, so duplicates inside upts itself are
                // added only once: uids A, B, A added to an empty list give A, B.
                boolean isExsit = isExsit(users, u.mUid);
                ULog.out("adduser:isExsit=" + isExsit + ",user=" + u.mNickname + ",uid=" + u.mUid);
                if (!isExsit) {
                    users.add(u);
                }
            }
        }
    }

    /**
     * 添加到所有人列表中
     *
     * @param users  用户列表
     * @param userList 用户列表
     */
    public static void addToAllUser(List<User> users, RoomUserList userList) {
        if (userList.mOwner != null) {
            // The flag is set on the incoming object before the duplicate check, so it changes
            // even when a user with the same uid is already present and this object is not added.
            userList.mOwner.isAdmin = true;
            UserSortUtil.addDistinct(users, userList.mOwner);
        }
        if (userList.cpowner != null) {
            userList.cpowner.isAdmin = true;
            UserSortUtil.addDistinct(users, userList.cpowner);
        }
        // Earlier groups take precedence: a user who is in both an admin list and mUserList
        // appears once, at the admin position.
        UserSortUtil.addDistinct(users, userList.mSuperAdminList);
        UserSortUtil.addDistinct(users, userList.mAdminUserList);
        UserSortUtil.addDistinct(users, userList.mUserList);
    }

    /**
     * 添加管理员列表
     *
     * @param users  用户列表
     * @param userList 用户列表
     */
    public static void addAmin(List<User> users, RoomUserList userList) {
        // Only the target list is checked for null here; the other public add methods have no such
        // check, and userList is never checked.
        if (users == null)
            return;

        UserSortUtil.addDistinct(users, userList.mSuperAdminList);
        UserSortUtil.addDistinct(users, userList.mAdminUserList);
    }

    /**
     * 添加到爵位列表中
     *
     * @param users  用户列表
     * @param userList 用户列表
     */
    public static void addToPeerage(List<User> users, RoomUserList userList) {
        UserSortUtil.addDistinct(users, userList.mPeerageUserList);
    }

    /**
     * 添加到贵宾列表中
     *
     * @param users  用户列表
     * @param userList 用户列表
     */
    public static void addToGuibin(List<User> users, RoomUserList userList) {
        UserSortUtil.addDistinct(users, userList.mVipUserList);
    }

    /**
     * 添加到朋友列表中
     *
     * @param friends  用户列表
     * @param userList 用户列表
     */
    public static void addToFriend(List<User> friends, RoomUserList userList) {
        UserSortUtil.addDistinct(friends, userList.mUserList);
    }

}
