// Small replacement of a library's defaults.
package defaults

class Defaults
