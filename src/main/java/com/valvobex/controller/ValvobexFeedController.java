/*
 * Keeps one shared, newest-first list of feed items built from feed messages and likes, and counts
 * how many of them the user has not seen yet. getFeed either re-announces cached data or asks the
 * server for the whole feed and rebuilds the list, while onNewMessages merges pushed updates into
 * the same lists. markAllAsSeen stores the newest change numbers in preferences. Every path ends
 * in updateNewFeedNumber, which recounts unseen entries against the stored last-seen numbers and
 * notifies registered observers and the activity badge. Failed fetches are retried later through a
 * Handler.
 */
package com.valvobex.controller;

import android.os.Handler;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexLikeButton;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.feed.ValvobexFeedItem;
import com.valvobex.features.feed.ValvobexFeedMessageItem;
import com.valvobex.features.feed.ValvobexLikeObjectItem;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ValvobexFeedController {

    /**
     * Created eagerly when the class loads; the static observer methods and getDataIfNecessary
     * always act on this one instance.
     */
    public static ValvobexFeedController instance = new ValvobexFeedController();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so delayed
     * retries run on the thread that loaded this class.
     */
    private Handler handler = new Handler();
    /**
     * Kept newest first: the entry at index 0 is read as the latest change number by getFeed and
     * markAllAsSeen.
     */
    private List<ValvobexFeedMessage> feedMessages;
    protected List<ValvobexLikeObject> likes;
    /**
     * Stays null until the first fetch or push; getFeed treats null as the sign that a server
     * query is needed.
     */
    protected ArrayList<ValvobexFeedItem> items;
    /**
     * Rebuilt from zero on every call to updateNewFeedNumber and never adjusted incrementally.
     */
    protected int nNewMessagesNumber;

    private List<ValvobexFeedControllerObserver> controllerObservers = new ArrayList<ValvobexFeedControllerObserver>();

    /**
     * get the number of unseen feed messages and likes.
     * 
     * @return
     */
    public int getNewMessagesNumber() {
        return this.nNewMessagesNumber;
    }

    // ###################################################
    // ###################################################
    // ###################################################
    // #### observer registration ########################
    public static void registerObserver(ValvobexFeedControllerObserver observer) {
        instance.controllerObservers.add(observer);
    }

    public static void unregisterObserver(ValvobexFeedControllerObserver observer) {
        instance.controllerObservers.remove(observer);
    }

    /**
     * Calls observers in registration order, then sends the activity badge broadcast even when no
     * observer is registered.
     */
    public static void notifyNewMessagesObservers() {
        for (ValvobexFeedControllerObserver observer : instance.controllerObservers) {
            observer.gotNewFeedMessages();
        }
        ValvobexController
                .sendBadgeBroadcast(Valvobex.ValvobexFeature.ACTIVITY);
    }

    // returns true if a post like was made only by the post's sender;
    // otherwise moves the sender away from the first position
    private boolean filterSelfLike(ValvobexLikeObject like) {
        // Only POST likes are examined, and the swap reorders the like's own users list in place.
        // Example: users [sender] returns true, so callers drop the like. Users [sender, bob]
        // becomes [bob, sender] and returns false. An empty users list matches neither branch and
        // returns false.
        if (like.type == ValvobexLikeButton.ValvobexLikeObjectType.POST) {
            if (like.users.size() == 1 && like.users.get(0).isEqualsTo(like.feedMessage.senderIdentifier))
                return true;
            if (like.users.size() > 1 && like.users.get(0).isEqualsTo(like.feedMessage.senderIdentifier))
                Collections.swap(like.users, 0, 1);
        }
        return false;
    }

    // ###################################################
    // ###################################################
    // #### api handling: getting data ###################
    public void getFeed(boolean force) {
        // Without force, any cached list, even an empty one, only triggers a notification and no
        // request.
        if (!force && items != null) {
            // if not forced and already have feed data, just notify observer
            notifyNewMessagesObservers();
        } else {
            // if forced or data is missing, perform online query
            ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(
                    new ValvobexEventListener() {
                        @Override
                        public void gotFeedMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> tmpLikes) {
                            // The server's list replaces the cache outright, and its first entry's
                            // resendId becomes the stored feed change number.
                            feedMessages = messages;

                            synchronized (feedMessages) {
                                if (feedMessages != null
                                        && feedMessages.size() > 0)
                                    ValvobexPreferences.instance.userInfo.feedChangeNumber = feedMessages
                                            .get(0).resendId;
                            }

                            likes = tmpLikes;

                            // Likes are handled the same way: the first like's changeNumber is
                            // remembered as the latest likes change number.
                            synchronized (likes) {
                                // remember latest likes change number
                                if (likes != null
                                        && likes.size() > 0)
                                    ValvobexPreferences.instance.userInfo.likesChangeNumber = likes
                                            .get(0).changeNumber;
                            }
                            // build single list of items from messages and
                            // likes
                            if (items == null)
                                items = new ArrayList<ValvobexFeedItem>();
                            else {
                                synchronized (items) {
                                    items.clear();
                                }
                            }
                            synchronized (items) {
                                synchronized (feedMessages) {
                                    for (ValvobexFeedMessage message : feedMessages) {
                                        ValvobexFeedItem item = new ValvobexFeedMessageItem(
                                                message);
                                        items.add(item);
                                    }
                                }
                            }
                            synchronized (items) {
                                synchronized (likes) {
                                    for (ValvobexLikeObject like : likes) {
                                        // A post liked only by its own sender produces no item,
                                        // although it stays in likes and still counts toward the
                                        // unseen number.
                                        if (!filterSelfLike(like))
                                        {
                                            ValvobexFeedItem item = new ValvobexLikeObjectItem(
                                                like);
                                            items.add(item);
                                        }
                                    }
                                }
                                // newest first
                                Collections.sort(items,
                                        new Comparator<ValvobexFeedItem>() {
                                            @Override
                                            public int compare(
                                                    ValvobexFeedItem o1,
                                                    ValvobexFeedItem o2) {
                                                // Returns 1 when o1 is earlier, so later times sort
                                                // first. Example: items at 10:00 and 11:00 end up as
                                                // [11:00, 10:00]. Items with equal times keep their
                                                // insertion order because Collections.sort is
                                                // stable.
                                                return o1.time
                                                        .before(o2.time) ? 1
                                                        : o1.time
                                                                .after(o2.time) ? -1
                                                                : 0;
                                            }
                                        });
                            }

                            // update unseen new message counter
                            updateNewFeedNumber();
                        }

                        @Override
                        public void onError(String error) {
                            // A server error schedules getFeed(false) after three seconds; it
                            // queries again only if items is still null.
                            retry(3000);
                        }

                    });
            // If starting the request reports false, the same retry is scheduled after one second
            // instead.
            if (!protocolWrapper.getFeed())
                retry(1000);
        }
    }

    /**
     * Counts messages whose resendId is above lastSeenFeedChangeNumber plus likes whose
     * changeNumber is above lastSeenLikesChangeNumber. Example: last seen feed number 5 and
     * message ids 7, 6, 5 give 2.
     */
    public void updateNewFeedNumber() {
        nNewMessagesNumber = 0;
        if (feedMessages != null) {
            synchronized (feedMessages) {
                for (ValvobexFeedMessage message : feedMessages) {
                    if (ValvobexPreferences.instance.userInfo.lastSeenFeedChangeNumber < message.resendId)
                        ++nNewMessagesNumber;
                }
            }
        }
        if (likes != null) {
            synchronized (likes) {
                for (ValvobexLikeObject like : likes) {
                    if (ValvobexPreferences.instance.userInfo.lastSeenLikesChangeNumber < like.changeNumber)
                        ++nNewMessagesNumber;
                }
            }
        }
        // notify subscribed observers
        notifyNewMessagesObservers();
    }

    /**
     * Incoming lists are walked from last to first and each new entry is inserted at index 0, so
     * their newest-first order survives at the top. Example: incoming [c, b] with existing [a]
     * visits b, then c, and gives [c, b, a].
     */
    public void onNewMessages(List<ValvobexFeedMessage> messages,
            List<ValvobexLikeObject> aLikes) {
        // initialize items if first arrival of data after startup
        if (feedMessages == null)
            feedMessages = new ArrayList<ValvobexFeedMessage>();
        if (likes == null)
            likes = new ArrayList<ValvobexLikeObject>();
        if (items == null)
            items = new ArrayList<ValvobexFeedItem>();
        // update messages
        if (messages != null) {
            synchronized (items) {
                synchronized (feedMessages) {
                    // for every incoming message, make sure that it is not
                    // already in the list. if it is not, it is new and we can
                    // safely add it.
                    for (int j = messages.size() - 1; j >= 0; --j) {
                        ValvobexFeedMessage newMessage = messages.get(j);
                        boolean bMessageAlreadyExists = false;
                        for (ValvobexFeedMessage existingMessage : feedMessages) {
                            // Duplicates are recognised by resendId alone; a repeated message is
                            // skipped and the stored copy stays unchanged.
                            if (newMessage.resendId == existingMessage.resendId) {
                                bMessageAlreadyExists = true;
                                break;
                            }
                        }
                        if (!bMessageAlreadyExists) {
                            // message is new, add to lists as first
                            feedMessages.add(0, newMessage);
                            ValvobexFeedItem item = new ValvobexFeedMessageItem(
                                    newMessage);
                            items.add(0, item);
                        }
                    }
                }
            }
        }
        // update likes
        if (aLikes != null) {
            // a newer like on an existing object replaces the old one (keeping
            // its users) and moves to the top; unknown likes are added on top
            synchronized (likes) {
                // Likes are matched by objectId. A higher changeNumber replaces the stored like
                // and moves it to the front. An equal or lower one is ignored.
                for (int j = aLikes.size() - 1; j >= 0; --j) {
                    ValvobexLikeObject newLike = aLikes.get(j);
                    if (filterSelfLike(newLike))
                        continue;
                    // look for existing in likes
                    int foundLike = -1;
                    boolean isNewer = false;
                    int i = 0;
                    for (ValvobexLikeObject existingLike : likes) {
                        if (newLike.objectId == existingLike.objectId) {
                            foundLike = i;
                            if (newLike.changeNumber > existingLike.changeNumber)
                                isNewer = true;
                            break;
                        }
                        ++i;
                    }
                    if (foundLike != -1) {
                        if (isNewer) {
                            // The new like keeps its own users first and gets the replaced like's
                            // users appended after them.
                            newLike.users.addAll(
                                    likes.get(foundLike).users);
                            likes.remove(foundLike);
                            likes.add(0, newLike);
                        }
                    } else
                        likes.add(0, newLike);
                }
            }
            // update items
            synchronized (items) {
                // A second pass repeats the same matching against items. The newLike objects here
                // already carry the users merged in the first pass.
                for (int j = aLikes.size() - 1; j >= 0; --j) {
                    ValvobexLikeObject newLike = aLikes.get(j);
                    if (filterSelfLike(newLike))
                        continue;
                    // look for existing like item
                    int foundLike = -1;
                    boolean isNewer = false;
                    int i = 0;
                    for (ValvobexFeedItem item : items) {
                        // The index is advanced before skipping non-like items so that foundLike
                        // stays a valid position in items.
                        if (!(item instanceof ValvobexLikeObjectItem)) {
                            ++i;
                            continue;
                        }
                        if (((ValvobexLikeObjectItem) item).object.objectId == newLike.objectId) {
                            foundLike = i;
                            if (newLike.changeNumber > ((ValvobexLikeObjectItem) item).object.changeNumber)
                                isNewer = true;
                            break;
                        }
                        ++i;
                    }
                    if (foundLike != -1) {
                        if (isNewer) {
                            // Removal by index happens only after the for-each loop has been
                            // broken out of, so the iteration is already finished.
                            items.remove(foundLike);
                            ValvobexFeedItem item = new ValvobexLikeObjectItem(
                                    newLike);
                            items.add(0, item);
                        }
                    } else {
                        ValvobexFeedItem item = new ValvobexLikeObjectItem(
                                newLike);
                        items.add(0, item);
                    }
                }
            }
        }

        // update unseen new message counter
        updateNewFeedNumber();
    }

    /**
     * Takes the first message and the first like as the newest. Preferences are written only when
     * at least one of the two lists was non-empty.
     */
    public void markAllAsSeen() {
        boolean bUpdatedPreferences = false;
        if (feedMessages != null && feedMessages.size() > 0) {
            ValvobexPreferences.instance.userInfo.lastSeenFeedChangeNumber = feedMessages
                    .get(0).resendId;
            bUpdatedPreferences = true;
        }
        if (likes != null && likes.size() > 0) {
            ValvobexPreferences.instance.userInfo.lastSeenLikesChangeNumber = likes
                    .get(0).changeNumber;
            bUpdatedPreferences = true;
        }

        if (bUpdatedPreferences)
            ValvobexPreferences.instance.write();

        // update unseen new message counter
        updateNewFeedNumber();
    }

    /**
     * Every retry goes through getFeed(false), so a retry that arrives after data has loaded only
     * notifies observers.
     */
    private void retry(int millis) {
        // retry after the given delay
        handler.postDelayed(new Runnable() {
            public void run() {
                getFeed(false);
            }
        }, millis);
    }

    /**
     * Returns the live list rather than a copy; it is null before the first load. This class
     * changes the list only while holding its lock.
     */
    public List<ValvobexFeedItem> getItems() {
        return this.items;
    }

    // ###################################################
    // ###################################################
    // #### update from server if necessary ##############
    public void getDataIfNecessary() {
        // Only reaches the server when no items are cached; otherwise observers are just notified
        // again.
        ValvobexFeedController.instance.getFeed(false);
    }

}
