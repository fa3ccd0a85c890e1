package holder;

/**
 * holder 故名思意，就是一个实体的容器，我们经常将一个实体放到一个 "holder" 中。
 * @param <E> 类型参数
 */
final public class Holder<E> {

    /**
     * 实体
     */
    public E value;

    public Holder(){}

    public Holder(E value){
        this.value = value;
    }

    /**
     * 得到实体
     * @return 实体
     */
    public E getValue(){
        return value;
    }

    /**
     * 实体是否存在
     * @return 实体存在返回true，否则返回false
     */
    public boolean hasValue(){
        // A holder made with the no-arg constructor, or given null, reports no value.
        return value != null;
    }

}
