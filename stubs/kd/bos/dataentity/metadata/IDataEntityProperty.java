/* Stand-in for the platform's entity property: a name on the type that holds it. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();
}
