/* Stand-in for the platform's simple property, which has a database alias. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    String getAlias();
}
