/*
 * Stand-in for rxdownload3 (not served). Downloads each mission over HTTP on a background thread
 * into savePath/saveName and reports its Status. The missions are kept in a file (Gson, with their
 * own class) so that they come back, as the same class, after a restart.
 */
package zlc.season.rxdownload3;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.processors.BehaviorProcessor;
import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;

/**
 * Each start fetches the whole file from byte zero over one plain request into a fresh ".download"
 * file, whereas rxdownload3 resumes an interrupted mission with HTTP range requests.
 */
public enum RxDownload {
    INSTANCE;

    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Map<String, Mission> missions = new LinkedHashMap<>();
    private final Map<String, BehaviorProcessor<Status>> statuses = new LinkedHashMap<>();
    private File store;

    /** Reads the kept missions from the app's files; called once at start. */
    public synchronized void init(Context context) {
        store = new File(context.getFilesDir(), "rxdownload_missions.json");
        missions.clear();
        statuses.clear();
        if (!store.exists()) return;
        try {
            String text = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Mission m = (Mission) gson.fromJson(o.get("mission"), Class.forName(o.get("type").getAsString()));
                missions.put(m.getTag(), m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Flowable<Status> create(Mission mission) {
        add(mission);
        return processor(mission);
    }

    /** Once subscribed, starts the download, or reports Succeed when its file is already there; the Maybe completes once it is under way. */
    public Maybe<Object> start(Mission mission) {
        return Maybe.fromCallable(() -> begin(mission));
    }

    private synchronized Object begin(Mission mission) {
        add(mission);
        final BehaviorProcessor<Status> status = processor(mission);
        File file = new File(mission.getSavePath(), mission.getSaveName());
        if (file.exists() && !(status.getValue() instanceof Downloading)) {
            status.onNext(new Succeed(file.length(), file.length()));
        } else if (!(status.getValue() instanceof Downloading)) {
            status.onNext(new Downloading(0, 0));
            executor.execute(() -> download(mission, status));
        }
        return mission;
    }

    public synchronized Maybe<Object> delete(Mission mission, boolean deleteFile) {
        missions.remove(mission.getTag());
        statuses.remove(mission.getTag());
        if (deleteFile) {
            new File(mission.getSavePath(), mission.getSaveName()).delete();
        }
        save();
        return Maybe.just(mission);
    }

    public synchronized Maybe<List<Mission>> getAllMission() {
        return Maybe.just(new ArrayList<>(missions.values()));
    }

    private void add(Mission mission) {
        if (!missions.containsKey(mission.getTag())) {
            missions.put(mission.getTag(), mission);
            save();
        }
    }

    private BehaviorProcessor<Status> processor(Mission mission) {
        BehaviorProcessor<Status> p = statuses.get(mission.getTag());
        if (p == null) {
            p = BehaviorProcessor.create();
            statuses.put(mission.getTag(), p);
        }
        return p;
    }

    private void download(Mission mission, BehaviorProcessor<Status> status) {
        File file = new File(mission.getSavePath(), mission.getSaveName());
        long done = 0, total = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mission.getUrl()).openConnection();
            conn.setConnectTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".download");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    status.onNext(new Downloading(done, total));
                }
            }
            if (!part.renameTo(file)) {
                throw new java.io.IOException("cannot write " + file);
            }
            status.onNext(new Succeed(done, done));
        } catch (Exception e) {
            e.printStackTrace();
            status.onNext(new Failed(done, total));
        }
    }

    private void save() {
        if (store == null) return;
        JsonArray array = new JsonArray();
        for (Mission m : missions.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", m.getClass().getName());
            o.add("mission", gson.toJsonTree(m));
            array.add(o);
        }
        try (OutputStream out = new FileOutputStream(store)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
