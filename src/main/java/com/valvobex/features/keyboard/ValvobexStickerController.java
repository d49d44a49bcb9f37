/*
 * Process-wide singleton holding installed sticker packs by id and a recent pack, both saved with
 * Java serialization to app-private files. read() has to run first, since it stores the Context
 * that write() and cachePack() use. Replies from ValvobexProtocolWrapper update idMap, rebuild the
 * stickerPacks list, queue image prefetches on a five-thread pool, save to disk and notify
 * registered observers. Install and price-lookup progress is tracked per pack id for getStatus.
 */
package com.valvobex.features.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSticker;
import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.utils.ValvobexCachedImageFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ValvobexStickerController {
	public static ValvobexStickerController instance = new ValvobexStickerController();

	public enum StickerStatus {
		NONE, INSTALLING, INSTALLED, GETTING_PRICE
	}

	private Context context;
	/**
	 * Snapshot of idMap's values, replaced rather than changed by updateStickerPackList, so a list
	 * handed out earlier keeps its old contents.
	 */
	private List<ValvobexStickerPack> stickerPacks = new ArrayList<ValvobexStickerPack>();
	private List<ValvobexStickerControllerObserver> observers = new ArrayList<ValvobexStickerControllerObserver>();

	@SuppressLint("UseSparseArrays")
	private Map<Integer, ValvobexStickerPack> idMap = new HashMap<Integer, ValvobexStickerPack>();
	private Map<String, String> productId2PriceMap = new HashMap<String, String>();
	private Map<String, Integer> productId2IdMap = new HashMap<String, Integer>();
	/**
	 * Ids with an install request in flight; the set below holds ids awaiting a price.
	 */
	private Set<Integer> pendingStickerPacks = new HashSet<Integer>();
	private Set<Integer> pendingPriceStickerPacks = new HashSet<Integer>();

	private LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Fixed at five threads; the unbounded queue holds extra fetches. The 10-second keep-alive
	 * applies only to threads above the core size, so all five stay alive.
	 */
	private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, workQueue);

	private static final String STICKER_DATA_FILE_NAME = "stickerPacks.dat";
	private static final String RECENT_STICKER_DATA_FILE_NAME = "recentStickerPack.dat";

	private ValvobexStickerPack recentStickerPack;

	private ValvobexStickerController() {
		recentStickerPack = new ValvobexStickerPack();
		recentStickerPack.stickers = new ArrayList<ValvobexSticker>();
	}

	/**
	 * Fetches the full list only when some given id is not installed yet. An empty list, or one
	 * with only known ids, does nothing, and an installed id missing from newIds triggers no
	 * refresh.
	 */
	public void update(List<Integer> newIds) {
		for (int id : newIds) {
			if (!idMap.containsKey(id)) {
				doUpdate();
				break;
			}
		}
	}

	private void doUpdate() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotStickerPacks(List<ValvobexStickerPack> packs) {
				// idMap is cleared, so packs absent from the reply are dropped; each pack's images
				// are queued before the list is rebuilt and saved.
				idMap.clear();
				for (ValvobexStickerPack pack : packs) {
					idMap.put(pack.id, pack);
					cachePack(pack);
				}
				updateStickerPackList();
				write();
				notifyObservers();
			}
		}).getStickerData();
	}

	@SuppressWarnings("unchecked")
	public void read(Context aContext) {
		context = aContext;
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(aContext.openFileInput(STICKER_DATA_FILE_NAME));
			idMap = (Map<Integer, ValvobexStickerPack>) in.readObject();
			updateStickerPackList();
			in.close();
			in = new ObjectInputStream(aContext.openFileInput(RECENT_STICKER_DATA_FILE_NAME));
			recentStickerPack = (ValvobexStickerPack) in.readObject();
			in.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites stickerPacks.dat with the whole idMap; errors are only printed.
	 */
	public void write() {
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(context.openFileOutput(STICKER_DATA_FILE_NAME, Context.MODE_PRIVATE));
			synchronized (idMap) {
				out.writeObject(idMap);
			}
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeRecent() {
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(context.openFileOutput(RECENT_STICKER_DATA_FILE_NAME, Context.MODE_PRIVATE));
			synchronized (recentStickerPack) {
				out.writeObject(recentStickerPack);
			}
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addStickerPack(final int packId) {
		// The pack shows as INSTALLING at once through the notify below. The server first returns
		// an id and the pack is then fetched by it. The pending entry is removed using that
		// returned id, so it clears only when the id equals packId.
		pendingStickerPacks.add(packId);
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotId(final int id) {
				new ValvobexProtocolWrapper(new ValvobexEventListener() {
					@Override
					public void gotStickerPack(ValvobexStickerPack pack) {
						idMap.put(pack.id, pack);
						pendingStickerPacks.remove(id);
						cachePack(pack);
						updateStickerPackList();
						write();
						notifyObservers();
					}
				}).getStickerPack(id);
			}
		}).addStickerPack(packId);
		notifyObservers();
	}

	/**
	 * Queues one fetch for the icon and one per sticker URL; with no listener, nothing is notified
	 * when they finish.
	 */
	public void cachePack(ValvobexStickerPack pack) {
		ValvobexCachedImageFetcher fetcher;
		fetcher = new ValvobexCachedImageFetcher(context, pack.icon, null, false);
		threadPool.execute(fetcher);
		for (ValvobexSticker sticker : pack.stickers) {
			fetcher = new ValvobexCachedImageFetcher(context, sticker.url, null, false);
			threadPool.execute(fetcher);
		}

	}

	public List<ValvobexStickerPack> getStickerPacks() {
		return stickerPacks;
	}

	private void updateStickerPackList() {
		stickerPacks = new ArrayList<ValvobexStickerPack>(idMap.values());
	}

	public StickerStatus getStatus(int id) {
		// Precedence: installed, then installing, then getting price; an id in none of them is
		// NONE.
		return idMap.containsKey(id) ? StickerStatus.INSTALLED : pendingStickerPacks.contains(id) ? StickerStatus.INSTALLING : pendingPriceStickerPacks.contains(id) ? StickerStatus.GETTING_PRICE
				: StickerStatus.NONE;
	}

	public static void registerObserver(ValvobexStickerControllerObserver observer) {
		instance.observers.add(observer);
	}

	public static void unregisterObserver(ValvobexStickerControllerObserver observer) {
		instance.observers.remove(observer);
	}

	public static void notifyObservers() {
		for (ValvobexStickerControllerObserver observer : instance.observers) {
			observer.statusChanged();
		}
	}

	public void addStickerToRecent(ValvobexSticker sticker) {
		// Linear scan by URL: a sticker whose URL is already recent is neither added again nor
		// saved.
		boolean add = true;
		for (ValvobexSticker curSticker : recentStickerPack.stickers) {
			if (curSticker.url.equals(sticker.url)) {
				add = false;
			}
		}
		if (add) {
			recentStickerPack.stickers.add(sticker);
			writeRecent();
		}
	}

	public ValvobexStickerPack getRecentStickerPack() {
		return recentStickerPack;
	}

	/**
	 * Links the product to the pack id. Returns true and marks the pack GETTING_PRICE only when no
	 * price is cached for that product.
	 */
	public boolean setPackWithProductId(ValvobexStickerPack pack) {
		productId2IdMap.put(pack.productId, pack.id);
		if (productId2PriceMap.containsKey(pack.productId)) {
			return false;
		} else {
			pendingPriceStickerPacks.add(pack.id);
			return true;
		}
	}

	public String getPriceByProductId(String productId) {
		return productId == null ? null : productId2PriceMap.get(productId);
	}

	public void gotStickerPrice(String productId, String price) {
		// Prices for products never registered through setPackWithProductId are ignored.
		Integer packId = getPackIdFromProductId(productId);
		if (packId != null) {
			pendingPriceStickerPacks.remove(packId);
			productId2PriceMap.put(productId, price);
		}
	}

	public Integer getPackIdFromProductId(String productId) {
		Integer packId = productId2IdMap.get(productId);
		return packId;
	}
}
