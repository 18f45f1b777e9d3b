package handa.health.corona.interface_data;

/**
 * Single callback. Whoever owns the data calls update after it changes.
 */
public interface UpdateDataChange {
    /**
     * 부모쪽에서 데이터 바뀐거 있다고 알려주면 다른데 업데이트 시켜주는것
     */
    void update();
}
