package common.collection;

import java.util.HashMap;

/**
 * 请求参数表
 */
public class ParamMap<K, V> extends HashMap<K, V> {
}
