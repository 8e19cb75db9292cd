/*
 * Stand-in for the transport company's backend, which can't be had here; it also stands in for
 * the Aliyun OSS bucket the photos go to and serves the drivers' help page. Every endpoint of
 * the app's Api.RequestInterFace, at its path, with its form fields. The state lives in memory,
 * seeded from a JSON file (stubs/server/seed.json). A refusal is HTTP 400 with an ErrorResult
 * body. Run alone: bash stubs/server/run.sh [seed.json] [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18088;
    private static final String HELP_PAGE = "driverHelp.html";

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Path folder;
    private final Data data;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private int nextId = 1000;

    static class Data {
        List<Driver> drivers;
        List<Province> provinces;
        List<Dict> truckTypes;
        Map<String, List<Dict>> truckDicts;
        List<Order> orders;
        List<Waybill> waybills;
    }

    static class Driver {
        String DRIVER_ID, DRIVER_MOBILE, DRIVER_NAME, password;
        Map<String, String> authen = new HashMap<>(), bank = new HashMap<>(), car = new HashMap<>();
    }

    static class Province {
        String province;
        List<String> cities;
    }

    static class Dict {
        String DICT_ITEM_ID, DICT_ITEM_NAME;
    }

    static class Fence {
        double latitude, longitude, radius;
    }

    static class Order {
        String ID, DRIVER_ID, DISPATCH_NO, TRUCK_CODE, DISPATCH_MAN;
        long ADD_DATE, TRANS_ARRTIME, TRANS_DEPART, TRANS_REACH;
        Fence pickup, delivery;
    }

    static class Waybill {
        String ID, DISPATCH_ID, DRIVER_ID, DRIVER_NAME, COM_ID, TRANS_NO, TRANS_ORDERNO, TRANS_STATE_DICT,
                RECIEVER_NAME, TRANS_B_CITY, TRANS_E_PRO, TRANS_E_CITY, TRANS_E_ADDR, TRANS_E_RECIEVER,
                TRANS_E_RECIEVER_PHONE, EXCETION_TEXT;
        long TRANS_ARRTIME_EXP, TRANS_REACH_EXP, TRANS_RECEIPT_EXP, TRANS_ARRTIME, TRANS_DEPART, TRANS_REACH,
                TRANS_SIGN;
        List<Map<String, String>> goodsArrData = new ArrayList<>();
        List<Photo> photoArrData = new ArrayList<>();
    }

    static class Photo {
        String ID, PHOTO_OSS_URL, DRIVER_ID, DRIVER_NAME, COM_ID;
    }

    /** A request the backend turns down; its message goes back in the ErrorResult. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    public BackendServer(int port, Path seed) throws IOException {
        folder = seed.toAbsolutePath().getParent();
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new BackendServer(port, seed).start();
        System.out.println("stub backend on http://127.0.0.1:" + port + "/ seeded from " + seed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.equals("/" + HELP_PAGE)) {
                send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(folder.resolve(HELP_PAGE)));
                return;
            }
            String[] parts = path.split("/");
            if (parts.length != 4 || !parts[1].startsWith("driver")) {
                photoObject(exchange, path, body);
                return;
            }
            Object result;
            synchronized (this) {
                result = call(parts[3], parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (result instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("timestamp", System.currentTimeMillis());
            error.addProperty("status", 400);
            error.addProperty("error", "Bad Request");
            error.addProperty("message", refusal.getMessage());
            error.addProperty("path", path);
            send(exchange, 400, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The OSS bucket: PUT stores an object at its path, GET serves it back. */
    private void photoObject(HttpExchange exchange, String path, byte[] body) throws IOException, Refusal {
        // Any PUT is stored with no check of its signature; OSS refuses an unsigned write to a
        // bucket that is not public-write.
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, body);
            // The ETag here is the hex of Arrays.hashCode; OSS gives the MD5 of the content for a
            // simple PUT.
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", "stub-" + objects.size());
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (objects.containsKey(path)) {
            // Always sent as image/jpeg; OSS returns the Content-Type stored with the object.
            send(exchange, 200, "image/jpeg", objects.get(path));
        } else {
            // A missing object ends as HTTP 400 with a JSON ErrorResult; OSS answers 404 with an
            // XML NoSuchKey error.
            throw new Refusal("文件不存在");
        }
    }

    private Object call(String action, Map<String, String> form) throws Refusal {
        switch (action) {
            case "login": {
                Driver driver = driverByPhone(form.get("driverMobile"));
                if (driver == null || !driver.password.equals(form.get("password"))) {
                    throw new Refusal("手机号或密码错误");
                }
                return userInfo(driver);
            }
            case "register": {
                if (driverByPhone(form.get("driverMobile")) != null) {
                    throw new Refusal("该手机号已注册");
                }
                Driver driver = new Driver();
                driver.DRIVER_ID = "D" + (nextId++);
                driver.DRIVER_MOBILE = form.get("driverMobile");
                driver.DRIVER_NAME = form.get("driverName");
                driver.password = form.get("password");
                data.drivers.add(driver);
                return "注册成功";
            }
            case "forgetPassword": {
                Driver driver = driverByPhone(form.get("driverMobile"));
                if (driver == null || !driver.DRIVER_NAME.equals(form.get("driverName"))) {
                    throw new Refusal("手机号与姓名不匹配");
                }
                driver.password = form.get("password");
                return "密码已重置";
            }
            case "driverInfo": {
                Driver driver = driver(form);
                Map<String, String> state = new HashMap<>();
                state.put("AUTHEN_STATE", driver.authen.get("JSZ_URL") != null ? "已认证" : "未认证");
                state.put("BANK_STATE", driver.bank.get("BANK_NO") != null ? "已绑定" : "未绑定");
                state.put("CAR_STATE", driver.car.get("CS_URL") != null ? "已认证" : "未认证");
                return state;
            }
            case "getMyAuthentication": {
                Driver driver = driver(form);
                Map<String, String> record = new HashMap<>(driver.authen);
                record.putIfAbsent("DRIVER_NAME", driver.DRIVER_NAME);
                return record;
            }
            case "getMyBankCard": {
                Driver driver = driver(form);
                Map<String, String> record = new HashMap<>(driver.bank);
                record.putIfAbsent("CARD_NAME", driver.DRIVER_NAME);
                return record;
            }
            case "getMyCar":
                return driver(form).car;
            case "saveMyAuthentication": {
                Map<String, String> record = driver(form).authen;
                record.put("DRIVER_NAME", form.get("driverName"));
                record.put("DRIVER_SFZ", form.get("driverSfz"));
                record.put("DRIVER_JSZ_NO", form.get("driverJszNo"));
                record.put("JSZ_URL", form.get("jszUrl"));
                record.put("XSZ_URL", form.get("xszUrl"));
                return "保存成功";
            }
            case "saveMyBankCard": {
                Map<String, String> record = driver(form).bank;
                record.put("CARD_NAME", form.get("openBankName"));
                record.put("BANK_NO", form.get("cardNumber"));
                record.put("CARD_BANK", form.get("openBank"));
                record.put("PROVINCE", form.get("province"));
                record.put("CITY", form.get("city"));
                return "保存成功";
            }
            case "saveMyCarMessage": {
                Map<String, String> record = driver(form).car;
                record.put("TRUCK_CODE", form.get("carNumber"));
                record.put("TRUCK_TYPE_DICT", dictName(data.truckTypes, form.get("carType")));
                record.put("TRUCK_LENGTH_DICT", dictName(data.truckDicts.get("35"), form.get("carLength")));
                record.put("TRUCK_LOAD_DICT", dictName(data.truckDicts.get("40"), form.get("carWeight")));
                record.put("CS_URL", form.get("carPictureUrl"));
                return "保存成功";
            }
            case "findProvince": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Province province : data.provinces) {
                    list.add(entry("province", province.province, null, null));
                }
                return list;
            }
            case "findCity": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Province province : data.provinces) {
                    if (province.province.equals(form.get("province"))) {
                        for (String city : province.cities) {
                            list.add(entry("province", province.province, "city", city));
                        }
                    }
                }
                return list;
            }
            case "findTruckType":
                return data.truckTypes;
            case "findTruckLengthOrLoad": {
                List<Dict> list = data.truckDicts.get(form.get("type"));
                return list == null ? new ArrayList<Dict>() : list;
            }
            case "dispatchSearch": {
                Driver driver = driver(form);
                JsonArray list = new JsonArray();
                for (Order order : data.orders) {
                    if (order.DRIVER_ID.equals(driver.DRIVER_ID) && !isFinished(order)) {
                        JsonObject json = gson.toJsonTree(order).getAsJsonObject();
                        json.addProperty("DRIVER_NAME", driver.DRIVER_NAME);
                        json.addProperty("DRIVER_MOBILE", driver.DRIVER_MOBILE);
                        json.addProperty("countT", String.valueOf(waybillsOf(order).size()));
                        list.add(json);
                    }
                }
                return list;
            }
            case "dispatchTransSearch":
                return waybillsOf(order(form.get("dispatchId")));
            case "transSearch": {
                Driver driver = driver(form);
                String text = form.get("orderCode") == null ? "" : form.get("orderCode");
                List<Waybill> found = new ArrayList<>();
                for (Waybill waybill : data.waybills) {
                    if (waybill.DRIVER_ID.equals(driver.DRIVER_ID)
                            && (waybill.TRANS_NO.contains(text) || waybill.TRANS_ORDERNO.contains(text))) {
                        found.add(waybill);
                    }
                }
                int size = Integer.parseInt(form.get("pageCount"));
                int from = Math.min(found.size(), Integer.parseInt(form.get("pageNum")) * size);
                return found.subList(from, Math.min(found.size(), from + size));
            }
            case "transDetailSearch":
                return waybill(form.get("transId"));
            case "insertPhotoData": {
                Photo photo = new Photo();
                photo.ID = "P" + (nextId++);
                photo.PHOTO_OSS_URL = form.get("photoUrl");
                photo.DRIVER_ID = form.get("driverId");
                photo.DRIVER_NAME = form.get("driverName");
                photo.COM_ID = form.get("comId");
                waybill(form.get("transId")).photoArrData.add(photo);
                return "上传成功";
            }
            case "deletePhotoData":
                for (Waybill waybill : data.waybills) {
                    for (Photo photo : waybill.photoArrData) {
                        if (photo.ID.equals(form.get("id"))) {
                            waybill.photoArrData.remove(photo);
                            return "删除成功";
                        }
                    }
                }
                throw new Refusal("照片不存在");
            case "checkEncloure": {
                Order order = order(form.get("dispatchId"));
                return outside("TRANS_DEPART".equals(form.get("type")) ? order.pickup : order.delivery, form);
            }
            case "checkEncloureToSign":
                for (String id : form.get("transId").split(",")) {
                    if ("1".equals(outside(order(waybill(id).DISPATCH_ID).delivery, form))) {
                        return "1";
                    }
                }
                return "0";
            case "bePresent": {
                Order order = order(form.get("dispatchId"));
                if (order.TRANS_ARRTIME != 0) {
                    throw new Refusal("该调度单已提货");
                }
                order.TRANS_ARRTIME = System.currentTimeMillis();
                markWaybills(order, "已提货");
                return "提货成功";
            }
            case "beDepart": {
                Order order = order(form.get("dispatchId"));
                if (order.TRANS_ARRTIME == 0 || order.TRANS_DEPART != 0) {
                    throw new Refusal(order.TRANS_ARRTIME == 0 ? "请先提货" : "该调度单已发车");
                }
                order.TRANS_DEPART = System.currentTimeMillis();
                markWaybills(order, "运输中");
                return "发车成功";
            }
            case "beArrival": {
                Order order = order(form.get("dispatchId"));
                if (order.TRANS_DEPART == 0 || order.TRANS_REACH != 0) {
                    throw new Refusal(order.TRANS_DEPART == 0 ? "请先发车" : "该调度单已到货");
                }
                order.TRANS_REACH = System.currentTimeMillis();
                markWaybills(order, "已到达");
                return "到货成功";
            }
            case "beSign": {
                if (order(form.get("dispatchId")).TRANS_REACH == 0) {
                    throw new Refusal("未到货不能签收!");
                }
                for (String id : form.get("transId").split(",")) {
                    Waybill waybill = waybill(id);
                    if (waybill.TRANS_SIGN == 0) {
                        waybill.TRANS_SIGN = System.currentTimeMillis();
                        waybill.TRANS_STATE_DICT = "已签收";
                        waybill.EXCETION_TEXT = form.get("excetionText");
                    }
                }
                return "签收成功";
            }
            default:
                throw new Refusal("没有这个接口: " + action);
        }
    }

    private static Map<String, String> userInfo(Driver driver) {
        return entry("DRIVER_ID", driver.DRIVER_ID, "DRIVER_NAME", driver.DRIVER_NAME,
                "DRIVER_MOBILE", driver.DRIVER_MOBILE);
    }

    private static Map<String, String> entry(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i] != null) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    private static String dictName(List<Dict> dicts, String id) throws Refusal {
        for (Dict dict : dicts) {
            if (dict.DICT_ITEM_ID.equals(id)) {
                return dict.DICT_ITEM_NAME;
            }
        }
        throw new Refusal("请选择车型、车长和载重");
    }

    private Driver driverByPhone(String phone) {
        for (Driver driver : data.drivers) {
            if (driver.DRIVER_MOBILE.equals(phone)) {
                return driver;
            }
        }
        return null;
    }

    private Driver driver(Map<String, String> form) throws Refusal {
        for (Driver driver : data.drivers) {
            if (driver.DRIVER_ID.equals(form.get("driverId"))) {
                return driver;
            }
        }
        throw new Refusal("用户不存在，请重新登录");
    }

    private Order order(String id) throws Refusal {
        for (Order order : data.orders) {
            if (order.ID.equals(id)) {
                return order;
            }
        }
        throw new Refusal("调度单不存在");
    }

    private Waybill waybill(String id) throws Refusal {
        for (Waybill waybill : data.waybills) {
            if (waybill.ID.equals(id)) {
                return waybill;
            }
        }
        throw new Refusal("运单不存在");
    }

    private List<Waybill> waybillsOf(Order order) {
        List<Waybill> list = new ArrayList<>();
        for (Waybill waybill : data.waybills) {
            if (order.ID.equals(waybill.DISPATCH_ID)) {
                list.add(waybill);
            }
        }
        return list;
    }

    /** Gives the order's waybills its step times and this state. */
    private void markWaybills(Order order, String state) {
        for (Waybill waybill : waybillsOf(order)) {
            waybill.TRANS_ARRTIME = order.TRANS_ARRTIME;
            waybill.TRANS_DEPART = order.TRANS_DEPART;
            waybill.TRANS_REACH = order.TRANS_REACH;
            waybill.TRANS_STATE_DICT = state;
        }
    }

    /** An order is finished once all its waybills are signed. */
    private boolean isFinished(Order order) {
        for (Waybill waybill : waybillsOf(order)) {
            if (waybill.TRANS_SIGN == 0) {
                return false;
            }
        }
        return true;
    }

    /** "1" when the position in the form lies outside the fence, "0" inside. */
    private static String outside(Fence fence, Map<String, String> form) {
        double lat = Double.parseDouble(form.get("latitude"));
        double lng = Double.parseDouble(form.get("longitude"));
        double dLat = Math.toRadians(lat - fence.latitude);
        double dLng = Math.toRadians(lng - fence.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(fence.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
        return metres > fence.radius ? "1" : "0";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
